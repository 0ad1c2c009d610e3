package kd.bos.algo.olap.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.olap.Member;
import kd.bos.algo.olap.OlapElement;
import kd.bos.algo.olap.OlapException;

/**
 * <code>UniqueNameUtil</code> contains helper methods for manipulating unique names.
 */
public class UniqueNameUtil {

	/**
	 * The methods below quote with the backtick pair only; the bracket constants are not used
	 * here.
	 */
	public static final String MDX_QUOTE_LEFT_STANDARD = "[";
	public static final String MDX_QUOTE_RIGHT_STANDARD = "]";
	public static final String MDX_QUOTE_LEFT = "`";
	public static final String MDX_QUOTE_RIGHT = "`";
	public static final char MDX_QUOTE_LEFT_CHAR = '`';
	public static final char MDX_QUOTE_RIGHT_CHAR = '`';
	
	/**
	 * Builds the parent's unique name, a '.', then the backtick-quoted name. With no parent, only
	 * the quoted name is returned. The name is appended without escaping.
	 */
	public static String makeUniqueName(OlapElement parent, String name) {
        if (parent == null) {
            return quoteMdxIdentifier(name);
        }
        StringBuilder buf = new StringBuilder(64);
        buf.append(parent.getUniqueName());
        buf.append('.');
        buf.append(quoteMdxIdentifier(name));
        return buf.toString();
    }

    private static String quoteMdxIdentifier(String name) {
        return new StringBuilder(MDX_QUOTE_LEFT ).append(name).append(MDX_QUOTE_RIGHT).toString(); 
    }

    public static void quoteMdxIdentifier(String name, StringBuilder sb) {
    	sb.append(MDX_QUOTE_LEFT).append(name).append(MDX_QUOTE_RIGHT); 
    }

    public static String makeUniqueName(String parentUniqueName, String name) {
        if (parentUniqueName == null) {
            return quoteMdxIdentifier(name);
        }
        final StringBuilder buf = new StringBuilder(64);
        buf.append(parentUniqueName);
        buf.append('.');
        buf.append(quoteMdxIdentifier(name));
        return buf.toString();
    }

    
	public static String makeUniqueName(String name) {
        return quoteMdxIdentifier(name);
    }

    /**
     * Returns the name path from the root, with one slot per depth plus the new name. It assumes
     * the root has depth 0 and each parent is one level shallower. A parent at depth 1 yields
     * {rootName, parentName, name}.
     */
    public static String[] explode(Member parent, String name) {
        int depth = parent.getDepth();
        String[] ret = new String[depth + 2];
        ret[ret.length - 1] = name;
        while (parent != null) {
            ret[parent.getDepth()] = parent.getName();
            parent = parent.getParentMember();
        }
        return ret;
    }

    
    /**
     * Splits "`A`.`B`" into {"A", "B"}, removing the quotes. A trimmed string with neither a
     * backtick nor a dot comes back whole. In any other form every segment must start with a
     * backtick, so "a.b" throws.
     */
    public static String[] explode(String s) throws OlapException {
        s = s.trim();
        if (s.indexOf(MDX_QUOTE_LEFT) < 0 && s.indexOf(".") < 0) {
            return new String[]{s};
        }
        List<String> list = new ArrayList<String>(16);
        int i = 0;
        while (i < s.length()) {
            if (s.charAt(i) != MDX_QUOTE_LEFT_CHAR) {
                throw new OlapException("Invalid member:" + s);
            }
            // A segment ends at the next "`.", or, for the last segment, at the final backtick.
            int j = s.indexOf(MDX_QUOTE_RIGHT + ".", i + 1);
            if (j == -1) {
            	j = s.lastIndexOf(MDX_QUOTE_RIGHT);
            }
            if (j <= i) {
            	throw new OlapException("Invalid member:" + s);
            }
            String sub = s.substring(i + 1, j);
            list.add(sub);
            if (j + 1 < s.length() && s.charAt(j + 1) != '.') {
                throw new OlapException("Invalid member:" + s);
            }
            // Skips the closing backtick and the dot.
            i = j + 2;
        }
        String[] names = list.toArray(new String[list.size()]);
        return names;
    }

    public static String trimBracketsAround(String orig) {
        if (orig.startsWith(MDX_QUOTE_LEFT) &&
        	orig.endsWith(MDX_QUOTE_RIGHT)) {
            return orig.substring(1, orig.length() - 1);
        }
        return orig;
    }

    /**
     * Creates a unique name from an array of elements.
     *
     * @param names Array of element names to concatenate
     * @return Unique name
     */
    public static String createUniqueName(String[] names) {
        return createUniqueName(names, -1);
    }

    /**
     * explode already strips one pair of quotes per segment, and trimBracketsAround strips a
     * second pair if present. The segments are then requoted with backticks. Returns null when the
     * name cannot be parsed.
     */
    public static String convertToStandUniqueName(String uniqueName) {
        String[] strs;
        try {
        	strs = explode(uniqueName);
        } catch (OlapException e) {
        	e.printStackTrace();
        	return null;
        }
        for(int i = 0 ; i < strs.length ; i++) {
        	strs[i] = trimBracketsAround(strs[i]);
        }
        return createUniqueName(strs);
    }
    /**
     * Extracts the unique name of the dimension from the unique name of any element within the dimension.
     *
     * @param uniqueName unique name
     * @return unique name of the Dimension
     */
    public static String extractDimUniqueName(String uniqueName) {
    	String[] strs = splitUniqueName(uniqueName);
    	// An unquoted name comes back from splitUniqueName whole, so the entire string gets
    	// wrapped.
    	return new StringBuilder(MDX_QUOTE_LEFT).append(strs[0]).append(MDX_QUOTE_RIGHT).toString();
    }

    /**
     * Returns the unique name without its last segment, or null if the name has fewer than three segments.
     */
    public static String parentFromUName(String uName) {
    	String[] strs = splitUniqueName(uName);
    	int n = strs.length;
    	if(n < 3) {
    		return null;
    	}else {
			// Keeps all but the last segment: "`D`.`H`.`M`" gives "`D`.`H`".
			return createUniqueName(strs, n - 1);
    	}
    }
    /**
     * Splits a quoted unique name into its segments.
     *
     * A name that is not enclosed in quotes is returned unchanged as a single segment.
     *
     * @param uniqueName unique name
     * @return String[] of name segments
     */
    public static String [] splitUniqueName(String uniqueName) {
        String str = uniqueName.trim();
        int lastIndex = str.length() - 1;
        if ((str.charAt(0) == MDX_QUOTE_LEFT_CHAR) &&
        	(str.charAt(lastIndex) == MDX_QUOTE_RIGHT_CHAR)) {
            str = str.substring(1, lastIndex);
            String[] nameParts = str.split(MDX_QUOTE_RIGHT + "." +  MDX_QUOTE_LEFT);
            return nameParts;
        }
        return new String[] { uniqueName };
    }

    /**
     * Creates a unique name from an array of elements.
     *
     * @param strs Array of element names to concatenate
     * @param n How many elements to include
     * @return Unique name
     */
	public static String createUniqueName(String [] strs,int n) {
    	// Zero or a negative value means all segments. A value above strs.length throws.
    	if (n <= 0) {
    		n = strs.length;
    	}

        // assume that the arguments are in a valid format, no escaping to do
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sb.append('.');
            }

            // The segment could either be after normal form or internal form. If the former, don't
            // add start and terminal quotes since they're already included. In the latter case,
            // they need to be added.
            if (strs[i].startsWith(MDX_QUOTE_LEFT)) {
            	sb.append(strs[i]);
            } else {
            	sb.append(MDX_QUOTE_LEFT).append(strs[i]).append(MDX_QUOTE_RIGHT);
            }
        }
        return sb.toString();
    }

}
