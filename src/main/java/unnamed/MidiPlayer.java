/*
 * Keeps a table of MIDI clips loaded from resources and plays one at a time through a single MMAPI
 * Player. setSoundCount sizes the table and must run before loadSound, which rejects indexes
 * beyond it. playOnce builds a fresh player for the clip and replaces any earlier one. Disabling
 * playback, or an ERROR event from the player, releases the current player. While disabled, play
 * and stop do nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener
{
	public static boolean soundsEnabled = true;

	private Player player = null;
	private byte[][] midiData;
	/**
	 * Per-clip format code. Only 0 is stored, and createPlayer maps it to audio/midi.
	 */
	private byte[] mediaTypes;
	private int soundCount;
	public boolean enabled = true;

	//=========================================================================

	public MidiPlayer()
	{
		mediaTypes = null;
		midiData = null;
		soundCount = 0;
	}

	//=========================================================================

	public final void setSoundCount(int count)
	{
		// Keeps the first min(old, new) entries. For example, growing from 3 to 5 copies slots 0-2
		// and clears slots 3-4.
		byte[][] tempData = midiData;
		byte[] tempTypes = mediaTypes;

		midiData = new byte[count][];
		mediaTypes = new byte[count];

		if(tempData != null)
		{
			for(int i = 0; i < soundCount && i < count; ++i)
			{
				midiData[i] = tempData[i];
				mediaTypes[i] = tempTypes[i];
			}
		}

		for(int i = soundCount; i < count; ++i)
		{
			midiData[i] = null;
			mediaTypes[i] = 0;
		}
		soundCount = count;
	}

	public final void setEnabled(boolean enabled)
	{
		if(!enabled)
		{
			// Releases before clearing the flag, because release calls stop(), and stop() returns
			// early once enabled is false.
			release();
		}

		this.enabled = enabled;
	}

	//=========================================================================

	private void release()
	{
		stop();
		if(player != null)
		{
			try
			{
				// deallocate throws IllegalStateException on a closed player, which stop() may
				// already have produced. The catch still lets player be cleared.
				player.deallocate();
				player.close();
			}
			catch(IllegalStateException e)
			{
			}
			player = null;
		}
	}

	//=========================================================================

	public final boolean loadSound(int index, String resName)
	{
		// Only the upper bound is checked. A negative index fails inside the try and returns
		// false.
		if(index >= soundCount)
		{
			return false;
		}

		boolean result = false;

		try
		{
			byte[] data;
			data = readResource(resName + ".mid");
			// readResource returns null when the resource cannot be read, and that is turned into
			// false here.
			if(data == null)
			{
				throw new Exception();
			}
			midiData[index] = data;
			mediaTypes[index] = 0;
			result = true;
		}
		catch(Exception e)
		{
		}

		return result;
	}

	private void createPlayer(final int index)
	{
		if(!enabled || midiData[index] == null)
		{
			return;
		}

		String mediaType = null;
		switch(mediaTypes[index])
		{
		case 0:
			mediaType = "audio/midi";
			break;
		}

		// Releasing first means at most one Player exists at a time.
		release();

		try
		{
			player = Manager.createPlayer(new ByteArrayInputStream(midiData[index]), mediaType);
			player.addPlayerListener(this);
			player.realize();
			player.prefetch();
			VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
			if(vc != null)
			{
				// The level is on VolumeControl's 0-100 scale.
				vc.setLevel(40);
			}
		}
		catch(Exception e)
		{
		}
	}

	//=========================================================================

	private void play(int index, boolean repeat)
	{
		if(!enabled || midiData[index] == null)
		{
			return;
		}

		stop();
		createPlayer(index);

		try
		{
			// A loop count of -1 repeats indefinitely, and 1 plays the clip once.
			player.setLoopCount(!repeat ? 1 : -1);
			player.start();
		}
		catch(Exception e)
		{
			release();
		}
	}

	public final void playOnce(int index)
	{
		play(index, false);
	}

	public final void stop()
	{
		if(!enabled)
		{
			return;
		}
		
		if(player != null)
		{
			player.close();
		}
	}

	//=========================================================================

	public final void playerUpdate(Player p, String event, Object eventData)
	{
		if(event == PlayerListener.ERROR)
		{
			release();
		}
	}

	//=========================================================================

	private byte[] readResource(String name)
	{
		InputStream is = null;
		byte[] data = null;

		try
		{
			is = getClass().getResourceAsStream(name);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int b;
			while((b = is.read()) >= 0)
			{
				os.write(b);
			}
			data = os.toByteArray();
		}
		catch(Exception e1)
		{
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e2)
				{
				}
			}
		}

		return data;
	}
}
