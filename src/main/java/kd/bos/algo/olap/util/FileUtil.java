/*
 * Manages a "kdtemp" directory under the JVM temp directory, cleared when the class loads, and
 * creates delete-on-exit temp files in it, retrying when creation fails.
 */
package kd.bos.algo.olap.util;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class FileUtil {
	private static Logger log = Logger.getLogger(FileUtil.class);
	private static String dir;
	
	static {
        String tmpdir = System.getProperty("java.io.tmpdir");
        dir = tmpdir + File.separator
                + "kdtemp"; // 临时目录
        File f = new File(dir);
        // When the directory exists, deletion is tried on each direct entry at class load; if it
        // cannot be created, files go straight into the system temp directory.
        if (f.exists()) {
            File[] files = f.listFiles();
            for (int i = 0; i < files.length; i++)
                files[i].delete();
        } else if (!f.mkdir()) {
        	log.error("Can't make temp directory. ");
            dir = tmpdir;
        }
	}
	
	public static String getTempFileName() {
		long time = System.currentTimeMillis();
		String tempFileName = "olap"+time;
		return tempFileName;		
	}
	
	public static File createSystemTempFile(String prefix,String suffix)throws IOException {
		return createKingdeeTempFile(prefix,suffix);
	}
	public static File createKingdeeTempFile(String prefix,String suffix)throws IOException {
		File file = null;
		int i = 0;
		IOException ioe = null;
		do {
		    try {
			    file = File.createTempFile(prefix,suffix,new File(dir));
			} catch (IOException e) {
				ioe = e;
				log.warn("Fail when create Kingdee Temp File:"+e.getMessage());
				log.warn("\nThis is the "+(i+1)+" time,try again.");
			}
		} while (file == null && i++ < 5);
		if (file == null && ioe != null) {
			throw ioe;
		} else {
			if(file!=null) {
				file.deleteOnExit();
			} else {
				throw new IOException("Fail when create Kingdee Temp File");
			}
		}
		return file;
	}
}
