package com.elderix.ooadide.properties.refactoring.tagresolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

/**
 * Maps preference keys to comment tags in a source file. It can find the offset of a tag's value
 * or read back the word at such an offset.
 */
public class PvxtagResolver 
{
  public static final String TAG_PASSWORD = "! ** @PASSWORD";
  public static final String TAG_OWNER = "! ** @OWNER";
  public static final String TAG_FLAGS = "! ** @FLAGS";
  public static final String TAG_OUTPUT = "! ** @OUTPUTFILE";
  public static final String TAG_FORCELINE_NO = "! ** @FORCELINENUMBERS";
  private static HashMap<String, String> tagMap = new HashMap<String, String>();
  public static final String PRIVATE_TAG_PASSWORD = "! *- @PASSWORD";
  public static final String PRIVATE_TAG_OWNER = "! *- @OWNER";
  public static final String PRIVATE_TAG_FLAGS = "! *- @FLAGS";
  public static final String PRIVATE_TAG_OUTPUT = "! *- @OUTPUTFILE";
  public static final String PRIVATE_TAG_FORCELINE_NO = "! *- @FORCELINENUMBERS";
  private static HashMap<String, String> privateTagMap;
  
  public PvxtagResolver()
  {
	
  }
  /**
   * Every key has a public "! **" tag and a private "! *-" variant with the same suffix.
   */
  static
  {
    tagMap.put("passwordPreference", TAG_PASSWORD);
    tagMap.put("ownerCodePreference", TAG_OWNER);
    tagMap.put("ownerFlagsPreference", TAG_FLAGS);
    tagMap.put("P_OUTPUT_FILE_NAME", TAG_OUTPUT);
    tagMap.put("isLineNumbersRequiredPreference", TAG_FORCELINE_NO);
    
    privateTagMap = new HashMap<String, String>();
    privateTagMap.put("passwordPreference", PRIVATE_TAG_PASSWORD);
    privateTagMap.put("ownerCodePreference", PRIVATE_TAG_OWNER);
    privateTagMap.put("ownerFlagsPreference", PRIVATE_TAG_FLAGS);
    privateTagMap.put("P_OUTPUT_FILE_NAME", PRIVATE_TAG_OUTPUT);
    privateTagMap.put("isLineNumbersRequiredPreference", PRIVATE_TAG_FORCELINE_NO);
  }
  
  /**
   * You need to close input stream explicitly outside this method
   * @param in
   * @param offset
   * @return the word starting at offset, or an empty string
   */
	public static String getOldValueOfTag(InputStream in,int offset)
	{
		try
		{
			// Returns "" when the offset is not below available(). The caller closes the stream.
			if(in.available() > offset)
			{
				//move stream
				in.skip(offset);
				//read next word till space
				StringBuffer buf = new StringBuffer();
				while(in.available() > 0)
				{
					// Each byte is read as one char, so multi-byte characters are not decoded.
					// Reading ends at whitespace or when available() reports 0.
					char ch = (char)in.read();
					if(Character.isWhitespace(ch))
					{
						break;
					}
					else
					{
						buf.append(ch);		
					}
				}//end of while
				return buf.toString();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Returns -1 when the file cannot be opened, the key is unknown, or the tag is not found.
	 */
	public static int getOffsetOfTag(IFile sourceFile,String propertyKey)
	{
		int offset = -1;
		InputStream input = null;
		try
		{
			input = sourceFile.getContents();
			BufferedReader bReader = new BufferedReader(new InputStreamReader(input));
			offset = getOffsetOfTag(bReader,propertyKey);
		}
		catch(CoreException ce)
		{
			ce.printStackTrace();
		}
		finally
		{	
			try
			{
				if(input != null)
				{
					input.close();
				}
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		return offset;

	}
  public static int getOffsetOfTag(BufferedReader reader, String propertyKey)
  {
    if (propertyKey == null) {
      return -1;
    }
    String targetTag = tagMap.get(propertyKey);
    if (targetTag == null) {
      return -1;
    }
    String privateTargetTag = privateTagMap.get(propertyKey);
    try
    {
      int chrCount = 0;
      while (reader.ready())
      {
        String curTarget = targetTag;
        
        // The line is read up to its own line end, "\n" or "\r\n", so the count below is right
        // for LF and CRLF files alike.
        StringBuilder raw = new StringBuilder();
        int c;
        while ((c = reader.read()) >= 0 && c != '\n')
          raw.append((char) c);
        String line = raw.toString().replaceFirst("\r$", "");
        // The line is upper-cased so tag matching ignores case. The private tag is tried only when
        // the public one is absent from that line.
        int startIndx = line.toUpperCase().indexOf(curTarget);
        if ((startIndx < 0) && (privateTargetTag != null))
        {
          curTarget = privateTargetTag;
          startIndx = line.toUpperCase().indexOf(curTarget);
        }
        if (startIndx >= 0)
        {
          // Skips the tag and any whitespace after it. If only whitespace follows the tag, the
          // result points at the line end.
          startIndx += curTarget.length();
          for (; startIndx < line.length(); startIndx++)
          {
            char ch = line.charAt(startIndx);
            if (!Character.isWhitespace(ch)) {
              break;
            }
          }
          // The result counts chars from the start of the file. For example, earlier lines of
          // length 10 and 5 with CRLF ends give 12 + 7 = 19, and a tag of length 11 plus one space
          // adds 12, giving 31. getOldValueOfTag skips that many bytes, so the two agree only when
          // every preceding char is a single byte.
          chrCount += startIndx;
          return chrCount;
        }
        chrCount += raw.length() + (c == '\n' ? 1 : 0);
      }
      return -1;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return -1;
  }
  
  

}
