package jalterix.data;

import jalterix.Device;

import java.util.ArrayList;

import tool.Tool;

// the interface chips' attribute strings: bytes 0-1 the number of strings
// for each chip, 2-3 the length of what follows, then NUL-terminated strings
public class channelInterfaceChipAttributeList {

  private ArrayList stringArrayList = new ArrayList();

  public channelInterfaceChipAttributeList(byte[] attribute, Device device){
    int count = Tool.getInt(attribute, 0, 2);
    // The length excludes the 4-byte header. A final string that has no NUL before end is dropped.
    int end = 4 + Tool.getInt(attribute, 2, 2);
    ArrayList strs = new ArrayList();

    for( int i = 4, st = 4; i < end; i ++ ){
      if( attribute[i] == 0 ){
        // Bytes are decoded in the platform's default charset.
        strs.add( new String(attribute, st, i - st) );
        st = i + 1;
      }
    }

    // Strings are grouped count at a time, and a short final group is dropped. With count 2, "A,B"
    // "1" "C" "2" make two chips. A count of 0 gives no chips.
    for( int i = 0; count > 0 && i + count <= strs.size(); i += count ){
      String chip[] = new String[count];
      for( int j = 0; j < count; j ++ )
        chip[j] = (String)strs.get(i + j);
      stringArrayList.add( chip );
    }
  }

  public ArrayList getStringArrayList(){
    return stringArrayList;
  }
}
