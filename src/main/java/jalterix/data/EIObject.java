/*
 * Pairs one raw block from the controller with a name-to-position table, read from a resource
 * beside this class, and decodes fields from the block by name. Each object loads its table in its
 * constructor; the getters look the name up in lower case and read through Tool.
 */
package jalterix.data;

import jalterix.Device;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

import tool.Tool;

// the base of the controller's data objects: a raw block read through its field table
public class EIObject {

  protected byte[] source;
  protected int type;
  protected Device device;
  private Hashtable fields;

  public EIObject(byte[] source, int type, String defName, Device device){
    this.source = source;
    this.type = type;
    this.device = device;
    fields = loadFields(defName);
  }

  // the field table beside this class: each lower-case name to its {offset, length}
  public static Hashtable loadFields(String defName){
    Hashtable rc = new Hashtable();

    try{
      // A missing resource gives null here, the reader throws, and the catch leaves the table
      // empty; a later getter on any name then fails with NullPointerException.
      BufferedReader in = new BufferedReader( new InputStreamReader( EIObject.class.getResourceAsStream(defName) ) );
      String line;
      while( ( line = in.readLine() ) != null ){
        String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
        // Only lines of exactly a name, an offset and a length count; a number that will not parse
        // ends the read, keeping the fields loaded so far.
        if( words.length == 3 )
          rc.put( words[0].toLowerCase(), new int[]{ Integer.parseInt(words[1]), Integer.parseInt(words[2]) } );
      }
      in.close();
    }catch(Exception ex){
      Tool.printDebugMsg(ex);
    }

    return rc;
  }

  public int getIntValue(String name){
    int[] field = (int[])fields.get(name.toLowerCase());
    return Tool.getInt(source, field[0], field[1]);
  }

  public long getLongValue(String name){
    // Masking keeps a four-byte field unsigned: bytes 80 00 00 00 give 2147483648 rather than a
    // negative number.
    return getIntValue(name) & 0xffffffffL;
  }

  public byte[] getByteValue(String name){
    int[] field = (int[])fields.get(name.toLowerCase());
    // A copy, so changing the returned array never alters source.
    return Tool.getByte(source, field[0], field[1]);
  }
}
