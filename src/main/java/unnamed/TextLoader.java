package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class TextLoader {
    
    /**
     * Up to 60 lines of at most 350 characters each. If the resource is missing, the reader cannot
     * be made and this array of nulls is kept.
     */
    private String[] lines = new String[60];
    
    public TextLoader(String resource)
    {
	InputStream istream = lines.getClass().getResourceAsStream(resource); lines = readLines(lines, istream, 350, lines.length);
    }
    	/////////////
       //// IO ////
      ///////////
     
    /**
     *  Reads a set of lines from the specified input stream, decoded as UTF-8.
     *  @param lines The array returned if the reader cannot be created
     *  @param inputStream The stream to read
     *  @param bufferSize The maximum length of a line
     *  @param arrayElements The number of lines to read
     *  @return The lines read, null where a line is empty or missing.
     */
    
    private static String[] readLines(String[] lines, InputStream inputStream, int bufferSize, int arrayElements)
    {
        Reader reader;
        try
        {
        	reader = new InputStreamReader(inputStream, "UTF-8");
            char charBuffer[] = new char[bufferSize];
            lines = new String[arrayElements];
            
            try
            {
                for(int l = 0; l<arrayElements; l++)
                {
                    lines[l] = readLine(reader, charBuffer);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try { reader.close();} catch(Exception ignored){}
            }
        }
        catch(Exception ignored) { }
        return lines;
    }
    
    /**
     *  Reads a single line from the specified reader class.
     *  @param  flujo The reader to make use of
     *  @param  destino The buffer to act as an interchange vector
     *  @return a String object line without the newline chars, or null if empty
     */
    private static String readLine(Reader flujo, char[] destino ) throws IOException
    {
        boolean inProgress = true;
        String line = null;
        
        try
        {
	        int c;
	        int len = 0;
	        
	        while ( inProgress )
	        {
	            // A carriage return is dropped, so lines ending in CR LF read the same as LF.
	            if ( ( c=flujo.read() ) == '\n' || c == -1 )
	                inProgress =false;
	            else
	                if ( c != '\r' )
	                    destino[len++]=(char)c;
	            
	        }
	        // Empty lines give null rather than "", but they still count as rows, so row numbers
	        // match file lines.
	        if (len ==0 )
	            line =null;
	        else
	            line = new String(destino,0,len);    
        }
        catch(Exception e)
        {
        	
        e.printStackTrace();
        
        }
        return line;
    }
    
    private String lookupLine(int row, int column)
    {
    	
	switch (column)
	{
	    case 0:
	    	// A row out of range returns an error text rather than throwing. getLine can still
	    	// return null for an empty or unread line.
	    	if(row > -1 && row < lines.length )
	    	    return lines[(row)];
	    	else
	    	    return "error al leer linea "+row +"";
	}
	
	return "error al leer linea "+row +"";
    }
    
    public final String getLine(int row)
    {
		return lookupLine(row, 0);
    }

}
