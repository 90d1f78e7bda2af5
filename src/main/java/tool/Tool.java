package tool;

public class Tool {

  // the unsigned integer of 1 to 4 bytes at offset, in network (big-endian) order
  public static int getInt(byte[] data, int offset, int length){
    int rc = 0;
    // {0x01, 0x02} gives 258. Four bytes may come out negative; beyond four, the high bytes are
    // shifted out.
    for( int i = 0; i < length; i ++ )
      rc = ( rc << 8 ) | ( data[offset+i]&0x0ff );
    return rc;
  }

  public static byte[] getByte(byte[] data, int offset, int length){
    byte[] rc = new byte[length];
    // An offset or length past the data throws IndexOutOfBoundsException.
    System.arraycopy( data, offset, rc, 0, length );
    return rc;
  }

  public static void printDebugMsg(Exception ex){
    System.err.println( ex );
  }
}
