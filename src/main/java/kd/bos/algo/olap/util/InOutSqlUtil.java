/*
 * Static helpers that move values between JDBC result sets and binary streams. writeObject and
 * readObject frame one value as a presence flag, followed by a body chosen either by its
 * java.sql.Types code or, for compound values, by a caller's Aggregator.ValueSerializable.
 * writeJavaRow and readJavaRow repeat this for each column using ResultSetMetaData, so the reader
 * must pass the same metadata and flags as the writer. getValue pulls a typed value out of a
 * ResultSet using the same type codes. The byte-array helpers encode ints big-endian and encode
 * strings in a UTF-8 variant where each char becomes one to three bytes.
 */
package kd.bos.algo.olap.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UTFDataFormatException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import kd.bos.algo.olap.Aggregator;

public class InOutSqlUtil
{

  /**
   * 序列化对象为字节数组
   */
  public static byte[] serialize(Object s) throws IOException
  {
    // Uses Java serialization of the whole object graph, so s and everything it reaches must be
    // Serializable or writeObject throws NotSerializableException.
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    ObjectOutputStream os = new ObjectOutputStream(bo);
    os.writeObject(s);
    return bo.toByteArray();
  }

  /**
   * 反序列化字节数组为对象
   */
  public static Object deserialize(byte[] ba) throws IOException, ClassNotFoundException
  {
    ByteArrayInputStream bi = new ByteArrayInputStream(ba);
    ObjectInputStream is = new ObjectInputStream(bi);
    // Only the first object in the array is read, and the caller must cast it.
    return is.readObject();
  }

  /**
   * 获取结果集中指定字段的列索引，下标从1开始
   */
  public static int getColumnIndex(ResultSet rs, String name) throws SQLException
  {
    ResultSetMetaData rsmd = rs.getMetaData();

    // Columns are 1-based, and the first case-insensitive match on getColumnName wins, so when two
    // names differ only in case the lower index is returned.
    for (int i = 1; i <= rsmd.getColumnCount(); i++)
    {
      if (rsmd.getColumnName(i).equalsIgnoreCase(name))
      {
        return i;
      }
    }
    // Reached when no column matches, including when the result set has zero columns.
    throw new SQLException(new StringBuilder("Column '").append(name).append("' not found.").toString());
  }

  /**
   * Layout is an int length, then the unscaled value as big-endian two's-complement bytes, then an
   * int scale. Example: 12.34 has unscaled value 1234 (bytes 04 D2) and scale 2, so it is written
   * as 2, 04 D2, 2.
   */
  public static void writeBigDecimal(Number obj, DataOutput out) throws IOException
  {
    BigDecimal o = Util.toBigDecimal(obj);
    int scale = o.scale();
    BigInteger bigint = o.unscaledValue();
    byte[] bytearr = bigint.toByteArray();
    out.writeInt(bytearr.length);
    out.write(bytearr);
    out.writeInt(scale);
  }

  public static BigDecimal readBigDecimal(DataInput in) throws IOException
  {
    // Fields are read in the order writeBigDecimal wrote them; a negative length read from a
    // misaligned stream makes the array allocation throw.
    byte[] bytearr = new byte[in.readInt()];
    in.readFully(bytearr);
    BigInteger bigint = new BigInteger(bytearr);
    int scale = in.readInt();
    return new BigDecimal(bigint, scale);
  }

  /**
   * Uses the same length-prefixed byte layout as the unscaled part of writeBigDecimal, with no
   * scale.
   */
  public static void writeBigInteger(BigInteger o, DataOutput out) throws IOException
  {
    byte[] bytearr = o.toByteArray();
    out.writeInt(bytearr.length);
    out.write(bytearr);
  }

  public static BigInteger readBigInteger(DataInput in) throws IOException
  {
    byte[] bytearr = new byte[in.readInt()];
    in.readFully(bytearr);
    return new BigInteger(bytearr);
  }

  /**
   * intValue truncates wider numbers, so a Long above Integer.MAX_VALUE wraps when written.
   */
  public static void writeInteger(Number i, DataOutput out) throws IOException
  {
    out.writeInt(i.intValue());
  }

  public static Integer readInteger(DataInput in) throws IOException
  {
    return in.readInt();
  }

  /**
   * Only the low 16 bits of intValue are written, so 70000 reads back as 4464.
   */
  public static void writeShort(Number i, DataOutput out) throws IOException
  {
    out.writeShort(i.intValue());
  }

  public static Short readShort(DataInput in) throws IOException
  {
    return in.readShort();
  }

  public static void writeLong(Number l, DataOutput out) throws IOException
  {
    out.writeLong(l.longValue());
  }

  public static Long readLong(DataInput in) throws IOException
  {
    return in.readLong();
  }

  /**
   * The raw IEEE bits are stored so that infinities survive, and NaN is written in one canonical
   * form; readFloat reverses this with intBitsToFloat.
   */
  public static void writeFloat(Number f, DataOutput out) throws IOException
  {
    out.writeInt(Float.floatToIntBits(f.floatValue()));
  }

  public static Float readFloat(DataInput in) throws IOException
  {
    return Float.intBitsToFloat(in.readInt());
  }

  /**
   * The double is stored as its 64 raw bits, the same scheme writeFloat uses.
   */
  public static void writeDouble(Number d, DataOutput out) throws IOException
  {
    out.writeLong(Double.doubleToLongBits(d.doubleValue()));
  }

  public static Double readDouble(DataInput in) throws IOException
  {
    return new Double(Double.longBitsToDouble(in.readLong()));
  }

  public static void writeBoolean(Boolean b, DataOutput out) throws IOException
  {
    out.writeBoolean(b);
  }

  public static Boolean readBoolean(DataInput in) throws IOException
  {
    return in.readBoolean();
  }

  /**
   * byteValue keeps the low 8 bits, so 200 reads back as -56.
   */
  public static void writeByte(Number b, DataOutput out) throws IOException
  {
    out.writeByte(b.byteValue());
  }

  public static Byte readByte(DataInput in) throws IOException
  {
    return in.readByte();
  }

  /**
   * The length is a byte count, not a char count. getBytes here and new String in readString both
   * use the platform default charset, so writer and reader must share it.
   */
  public static void writeString(String s, DataOutput out) throws IOException
  {
    byte[] bytes = s.getBytes();
    out.writeInt(bytes.length);
    out.write(bytes);
  }

  public static String readString(DataInput in) throws IOException
  {
    int length = in.readInt();
    byte[] bytes = new byte[length];
    in.readFully(bytes);
    return new String(bytes);
  }

  /**
   * Only epoch milliseconds are stored. Time, Timestamp and java.sql.Date all pass through here,
   * and readObject rebuilds the subclass from the type code. A Timestamp loses any nanoseconds
   * finer than a millisecond.
   */
  public static void writeDate(Date d, DataOutput out) throws IOException
  {
    out.writeLong(d.getTime());
  }

  public static Date readDate(DataInput in) throws IOException
  {
    return new Date(in.readLong());
  }

  public static Time readTime(DataInput in) throws IOException
  {
    return new Time(in.readLong());
  }

  public static Timestamp readTimestamp(DataInput in) throws IOException
  {
    return new Timestamp(in.readLong());
  }

  /**
   * readObject must be called with the same type and isCompoundValue, or the stream falls out of
   * step.
   */
  public static void writeObject(Object value, int type, boolean isCompoundValue,
      Aggregator.ValueSerializable serialize, DataOutput out) throws IOException
  {
    // 先写入是否非空的标记
    if (value == null)
    {
      // A null value is only the false flag with no body, so it costs one byte.
      out.writeBoolean(false);
      return;
    }
    out.writeBoolean(true);

    // Compound values skip the type switch entirely; the serializer receives the type code and
    // writes its own body.
    if (isCompoundValue)
    {
      if (serialize != null)
        serialize.serialize(value, type, out);
      else
      {
        throw new IllegalArgumentException("For compound value,serialize can't be null.");
      }
      return;
    }
    // Each case casts value to the Java type it expects; a mismatched class fails with
    // ClassCastException after the true flag has already been written.
    switch (type)
    {
    case Types.BIT:
    case Types.BOOLEAN:
      writeBoolean((Boolean)value, out);
      break;
    case Types.TINYINT:
      writeByte((Number)value, out);
      break;
    case Types.SMALLINT:
      writeShort((Number)value, out);
      break;
    case Types.INTEGER:
      writeInteger((Number)value, out);
      break;
    case Types.BIGINT:
      writeLong((Number)value, out);
      break;
    case Types.REAL:
      writeFloat((Number)value, out);
      break;
    case Types.FLOAT:
    case Types.DOUBLE:
      writeDouble((Number)value, out);
      break;
    case Types.NUMERIC:
    case Types.DECIMAL:
      writeBigDecimal((BigDecimal)value, out);
      break;
    // All three time types share the millisecond body written by writeDate.
    case Types.TIME:
    case Types.DATE:
    case Types.TIMESTAMP:
      writeDate((Date)value, out);
      break;
    case Types.CHAR:
    case Types.VARCHAR:
      writeString((String)value, out);
      break;
    // Type codes not listed above, such as BLOB or VARBINARY, are rejected here even though
    // getValue can read them.
    default:
      throw new IOException("Unsupported type " + type + " .");
    }
  }

  public static Object readObject(int type, boolean isCompoundValue, Aggregator.ValueSerializable serialize, DataInput in)
      throws IOException
  {
    // false means writeObject saw null, and no body follows.
    if (!in.readBoolean())
      return null;
    if (isCompoundValue)
    {
      try
      {
        if (serialize == null)
        {
          throw new IllegalArgumentException("For compound value,serialzie can't be null.");
        }
        return serialize.deserialize(type, in);
      }
      catch (ClassNotFoundException cnfe)
      {
        // ClassNotFoundException is rethrown as an IOException carrying only its message, so
        // callers handle a single exception type.
        throw new IOException("can't deserialize object.see detail:" + cnfe.getMessage());
      }
    }

    switch (type)
    {
    case Types.BIT:
    case Types.BOOLEAN:
      return readBoolean(in);
    case Types.TINYINT:
      return readByte(in);
    case Types.SMALLINT:
      return readShort(in);
    case Types.INTEGER:
      return readInteger(in);
    case Types.BIGINT:
      return readLong(in);
    case Types.REAL:
      return readFloat(in);
    case Types.FLOAT:
    case Types.DOUBLE:
      return readDouble(in);
    case Types.NUMERIC:
    case Types.DECIMAL:
      return readBigDecimal(in);
    // The type code decides which Date subclass to rebuild from the stored milliseconds, because
    // writeObject wrote the same body for all three.
    case Types.DATE:
      return new java.sql.Date(in.readLong());
    case Types.TIME:
      return readTime(in);
    case Types.TIMESTAMP:
      return readTimestamp(in);
    case Types.CHAR:
    case Types.VARCHAR:
      return readString(in);
    default:
      throw new IOException("Unsupported type " + type + " .");
    }
  }

  /**
   * Reads one non-compound value per metadata column, in column order, from a stream written by
   * writeJavaRow with the same metadata.
   */
  public static final Object[] readJavaRow(ResultSetMetaData meta, DataInput in) throws IOException, SQLException
  {
    int cols = meta.getColumnCount();
    Object row[] = new Object[cols];
    for (int i = 0; i < cols; i++)
    {
      row[i] = readObject(meta.getColumnType(i + 1), false, null, in);
    }
    return row;
  }

  public static final void writeJavaRow(ResultSetMetaData meta, Object[] row, DataOutput out)
      throws IOException, SQLException
  {
    // The loop runs over row.length rather than the column count, so the row must hold exactly one
    // entry per column for readJavaRow to consume the stream correctly.
    for (int i = 0; i < row.length; i++)
    {
      writeObject(row[i], meta.getColumnType(i + 1), false, null, out);
    }
  }

  /**
   * Maps a Types code to the matching typed getter. Under JDBC, primitive getters such as getInt
   * return 0 or false for SQL NULL, so those nulls do not come back as null.
   */
  public static Object getValue(ResultSet rs, int type, int index) throws SQLException
  {
    switch (type)
    {
    case Types.BIT:
    case Types.BOOLEAN:
      return rs.getBoolean(index);
    case Types.TINYINT:
      return rs.getByte(index);
    case Types.SMALLINT:
      return rs.getShort(index);
    case Types.INTEGER:
      return rs.getInt(index);
    case Types.BIGINT:
      return rs.getLong(index);
    case Types.REAL:
      return rs.getFloat(index);
    case Types.FLOAT:
    case Types.DOUBLE:
      return rs.getDouble(index);
    case Types.NUMERIC:
    case Types.DECIMAL:
      return rs.getBigDecimal(index);
    case Types.DATE:
      return rs.getDate(index);
    case Types.TIME:
      return rs.getTime(index);
    case Types.TIMESTAMP:
      return rs.getTimestamp(index);
    case Types.CHAR:
    case Types.VARCHAR:
      return rs.getString(index);
    case Types.VARBINARY:
    case Types.LONGVARBINARY:
    case Types.BINARY:
      return rs.getBytes(index);
    case Types.JAVA_OBJECT:
      return rs.getObject(index);
    case Types.CLOB:
      return rs.getClob(index);
    case Types.BLOB:
      return rs.getBlob(index);
    case Types.ARRAY:
      return rs.getArray(index);
    // A NULL column type returns null without touching the result set.
    case Types.NULL:
      return null;
    // Any other type code falls back to the column's string form.
    default:
      return rs.getString(index);
    }
  }

  /**
   * Decodes big-endian, so buf[0] is the high byte; for example {0,0,1,2} gives 1*256 + 2 = 258.
   * Masking with 0xff stops negative bytes from sign-extending, and a null buffer or any length
   * other than 4 throws.
   */
  public static int byte2int(byte[] buf)
  {
    if (buf != null && buf.length == 4)
    {
      int ch1 = (buf[0] & 0x000000ff);
      int ch2 = (buf[1] & 0x000000ff);
      int ch3 = (buf[2] & 0x000000ff);
      int ch4 = (buf[3] & 0x000000ff);
      return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4);
    }
    else
    {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Writes v big-endian into buf[start..start+3]. The bounds check requires room for all four
   * bytes before any is written, so a failing call leaves buf unchanged.
   */
  public static void int2byte(int v, byte[] buf, int start)
  {
    if (buf != null && buf.length >= (start + 4))
    {
      buf[start++] = (byte) (v >>> 24);
      buf[start++] = (byte) (v >>> 16);
      buf[start++] = (byte) (v >>> 8);
      buf[start++] = (byte) v;
    }
    else
    {
      throw new IllegalArgumentException();
    }
  }

  public static byte[] int2byte(int v)
  {
    byte[] buf = new byte[4];
    int2byte(v, buf, 0);
    return buf;
  }

  /**
   * Encodes each char into out as modified UTF-8 and returns the number of bytes written, with no
   * length prefix. Chars 1..0x7F take one byte, char 0 and 0x80..0x7FF take two (0 becomes C0 80),
   * and anything above 0x7FF takes three. Example: 'é' (0xE9) becomes C3 A9, giving a count of 2.
   */
  public static int writeUTF(String str, ByteArrayOutputStream out)
  {
    int strlen = str.length();
    int count = 0;
    for (int i = 0; i < strlen; i++)
    {
      int c = str.charAt(i);
      if ((c >= 0x0001) && (c <= 0x007F))
      {
        out.write(c);
        count++;
      }
      else if (c > 0x07FF)
      {
        out.write(0xE0 | ((c >> 12) & 0x0F));
        out.write(0x80 | ((c >> 6) & 0x3F));
        out.write(0x80 | ((c >> 0) & 0x3F));
        count += 3;
      }
      else
      {
        out.write(0xC0 | ((c >> 6) & 0x1F));
        out.write(0x80 | ((c >> 0) & 0x3F));
        count += 2;
      }
    }
    return count;
  }

  /**
   * length counts bytes; a buffer of length*2 chars is enough because each decoded char consumes
   * at least one byte.
   */
  public static String readUTF(byte[] bytearr, int offset, int length) throws IOException
  {
    char[] buf = new char[length * 2];
    return readUTF(bytearr, offset, length, buf);
  }

  /**
   * Decodes length bytes starting at offset, reversing writeUTF. buf is a scratch buffer that is
   * replaced by a larger copy whenever fewer than four free slots remain.
   */
  public static String readUTF(byte[] bytearr, int offset, int length, char[] buf) throws IOException
  {
    int bcount = 0;
    int count = 0;
    while (count < length)
    {
      int c = bytearr[offset + count];

      if (bcount > (buf.length - 4))
        buf = (char[]) resizeArray(buf, buf.length + length);
      // c is a signed byte, so only 1..0x7F are single-byte chars; a zero byte and bytes with the
      // high bit set take the multi-byte branch.
      if (c > 0)
      {
        count++;
        buf[bcount++] = (char) c;
      }
      else
      {
        c &= 0xFF;
        // The top nibble picks the form: 12 or 13 (110xxxxx) starts two bytes and 14 (1110xxxx)
        // starts three. A continuation byte, a zero byte or a four-byte lead falls to default and
        // throws. Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9.
        switch (c >> 4)
        {
        case 12:
        case 13:
        {
          count += 2;
          // count is advanced before reading, so a sequence cut off by the end of the range throws
          // instead of reading past it.
          if (count > length)
            throw new UTFDataFormatException();
          int char2 = bytearr[offset + count - 1];
          // The continuation byte must have the form 10xxxxxx.
          if ((char2 & 0xC0) != 0x80)
            throw new UTFDataFormatException();
          buf[bcount++] = (char) (((c & 0x1F) << 6) | (char2 & 0x3F));
          break;
        }
        case 14:
        {
          count += 3;
          if (count > length)
            throw new UTFDataFormatException();
          int char2 = bytearr[offset + count - 2];
          int char3 = bytearr[offset + count - 1];
          if (((char2 & 0xC0) != 0x80) || ((char3 & 0xC0) != 0x80))
            throw new UTFDataFormatException();
          buf[bcount++] = (char) (((c & 0x0F) << 12) | ((char2 & 0x3F) << 6) | ((char3 & 0x3F) << 0));
          break;
        }
        default:
          throw new UTFDataFormatException();
        }
      }
    }
    return new String(buf, 0, bcount);
  }

  /**
   * Returns a new array of the same component type and copies min(old, new) elements. Shrinking
   * truncates, and growing leaves default values at the end; source must be an array.
   */
  static public Object resizeArray(Object source, int newsize)
  {
    Object newarray = Array.newInstance(source.getClass().getComponentType(), newsize);
    int oldsize = Array.getLength(source);
    if (oldsize < newsize)
      newsize = oldsize;
    System.arraycopy(source, 0, newarray, 0, newsize);
    return newarray;
  }

}
