/*
 * Wraps three request/reply exchanges with a remote service on top of NetworkBase. Each method
 * opens an HttpConnection, writes a UTF command name and its arguments, then reads an int status
 * and sometimes a UTF string. Exceptions are swallowed, so callers learn of failure only through
 * the returned default.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;

public final class HighScoreService extends NetworkBase
{
	/**
	 * Returns the server's int reply, or -1 if anything fails before it is read. The reply string
	 * is read only when a buffer is given.
	 */
	public static int addHighScore(int score, String address, String url, StringBuffer username)
	{
		HttpConnection c = null;
		DataInputStream is = null;
		DataOutputStream os = null;
		int result = -1;
		
		try
		{
			c = openConnection();
			os = openOutputStream(c, 1);
			os.writeUTF("addHighScore");
			os.writeInt(score);
			// Null address and url go out as empty strings, because writeUTF cannot encode null.
			os.writeUTF(address == null ? "" : address);
			os.writeUTF(url == null ? "" : url);

			is = openInputStream(c);
			result = is.readInt();
			if(username != null)
			{
				username.append(is.readUTF());
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			NetworkBase.closeAll(is, os, c);
		}
		
		return result;
	}
	
	/**
	 * Returns the input stream positioned just after the status int, so the caller reads the
	 * entries that follow. Null means a negative status or an error.
	 */
	public static DataInputStream getHighScore(int count, int partnerType, String partner2)
	{
		HttpConnection c = null;
		DataInputStream is = null;
		DataOutputStream os = null;
		int result = -1;
		
		try
		{
			c = NetworkBase.openConnection();
			os = NetworkBase.openOutputStream(c, 1);
			os.writeUTF("getHighScore");
			os.writeInt(count);
			os.writeInt(partnerType);
			os.writeUTF(partner2 == null ? "" : partner2);
			
			is = NetworkBase.openInputStream(c);
			result = is.readInt();
			if(result < 0)
			{
				is.close();
				is = null;
			}
		}
		catch(Exception e)
		{
			NetworkBase.closeAll(is, os, c);
			is = null;
			os = null;
			c = null;
		}
		finally
		{
			// Passing null for the stream keeps it open for the caller, while the output stream
			// and the connection are closed.
			NetworkBase.closeAll(null, os, c);
		}
		
		return is;
	}
	
	public static int lookupUserProp(String propName, StringBuffer value)
	{
		HttpConnection c = null;
		int result = 0;
		DataOutputStream os = null;
		DataInputStream is = null;
		
		try
		{
			c = NetworkBase.openConnection();
			os = NetworkBase.openOutputStream(c, 1);
			os.writeUTF("LookupUserProp");
			os.writeUTF(propName);
			
			is = NetworkBase.openInputStream(c);
			result = is.readInt();
			if(value != null)
			{
				value.append(is.readUTF());
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			NetworkBase.closeAll(is, os, c);
		}
		
		return result;
	}
}
