/*
 * Formats cell values for display from a format expression and also carries color, background,
 * status and trend strings. The constructor and deserialization both run parseFormatString, which
 * derives the number pattern, the Format and NumberFormat built from it, and a fallback color.
 * Only the expression and the four display strings are serialized, so the transient parsed fields
 * are rebuilt after reading.
 */
package kd.bos.algo.olap;

import com.kingdee.bos.ctrl.common.digitalstyle.Format;
import com.kingdee.bos.ctrl.common.digitalstyle.Formats;
import com.kingdee.bos.ctrl.common.variant.Variant;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import kd.bos.algo.olap.util.Util;

public class Formatter implements Serializable
{
	private static final long serialVersionUID = 6833357350405126869L;
	private String formatExp;
	private transient NumberFormat nf=null;
	private transient Format format=null;
	private transient String formatString=null;
	/**
	 * Holds the color taken from a color entry in the expression, which getColor uses only when
	 * color is null.
	 */
	private transient String oldColor=null;
	private String color=null;
	private String bgColor=null;
	private String status=null;
	private String trend=null;
	
	public Formatter(String formatExp){
		// Interning lets equal expressions share one String. A null expression leaves no pattern,
		// so format falls back to toString.
		if(formatExp!=null)
			this.formatExp=formatExp.intern();
		parseFormatString();
	}
	
	public String getFormatString(){
		return formatString;
	}
	
	private void parseFormatString()
	{
		if(formatExp==null)
			return;
		String[] ss=Util.seperateNames(formatExp,'|');
		if(ss.length>0){
			for(int i=0;i<ss.length;i++){
				// A part that splits into one name is a bare pattern and is skipped when empty.
				// Two names with the key number, in any case, also set the pattern, and the key
				// color sets the fallback color. A later pattern replaces an earlier one, parts
				// with other keys are ignored, and an invalid pattern makes the DecimalFormat
				// constructor throw IllegalArgumentException.
				String[] prop=Util.seperateNames(ss[i],':');
				if(prop.length==1){
					if(prop[0].length()==0)
						continue;
					formatString=prop[0];
					nf=new DecimalFormat(formatString);
					format=Formats.getFormat(formatString);
				}
				else if(prop.length==2 && prop[0].equalsIgnoreCase("number")){
					formatString=prop[1];
					nf=new DecimalFormat(formatString);
					format=Formats.getFormat(formatString);
				}
				if(prop.length==2 && prop[0].equalsIgnoreCase("color")){
					oldColor=prop[1];
				}
			}
		}
	}
	
	/**
	 * No defaultWriteObject call is made, so the five strings are written in a fixed order that
	 * readObject reads back in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(formatExp);
		out.writeObject(color);
		out.writeObject(bgColor);
		out.writeObject(status);
		out.writeObject(trend);
	}

	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
		formatExp=(String)in.readObject();
		color=(String)in.readObject();
		bgColor=(String)in.readObject();
		status=(String)in.readObject();
		trend=(String)in.readObject();
		// Reparsing restores the transient pattern, the formats and the fallback color, none of
		// which were written.
		parseFormatString();
	}
	
	/**
	 * Null, a null Cell and Util.nullValue yield null, and strings pass through unchanged. Without
	 * a pattern the value's toString is used. Numbers are formatted through a Variant typed by
	 * their exact class, and other objects give their toString.
	 */
	public String format(Object number)
	{
		if(number==null 
				|| (number instanceof Cell && ((Cell)number).isNull())
				|| number==Util.nullValue)
			return null;
		else if(number instanceof String)
			return (String)number;
		else if(formatString!=null){
			if(number instanceof Number){
				Variant v=new Variant();
				Number n=(Number)number;
				if(number instanceof BigDecimal)
					v.setBigDecimal((BigDecimal)n);
				else if(number instanceof Double)
					v.setDouble(n.doubleValue());
				else if(number instanceof Float)
					v.setFloat(n.floatValue());
				else if(number instanceof Integer)
					v.setInt(n.intValue());
				else if(number instanceof Long)
					v.setLong(n.longValue());
				else
					v.setObject(n);
				return format.format(v).toString();
			}
			else
				return number.toString();
		}
		else
			return number.toString();
	}
	
    public void setColor(String color) {
        this.color = color;
    }
    
    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
    
    public String getColor(){
        // Setting color back to null brings back the color from the format expression.
        if(color!=null)
            return color;
        else
            return oldColor;
    }
    
    public String getBgColor(){
        return bgColor;
    }
}
