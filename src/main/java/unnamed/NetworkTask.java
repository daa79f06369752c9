/*
 * Runs one network request on a background thread, chosen by the task id given to the constructor,
 * and reports the outcome through shared static state. configure must be called first. It reads
 * application properties to decide partner mode and type, initializes NetworkBase only in partner
 * mode, loads the stored nickname and creates the score list. Each task ends by passing a message
 * choice to GameScreen2 and by setting the pending screen and hint flag on GameScreen.instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class NetworkTask extends Thread
{
	public static final int SUBMIT_SCORE = 28;
	public static final int CHOOSE_NICKNAME = 23;
	public static final int REGISTER = 24;

	public static final int SHOW_HIGH_SCORES = 29;
	public static final int RECOMMEND = 26;
	public static final int RATE_GAME = 22;
	
	/**
	 * Set by configure and by the nickname tasks. A chosen nickname is persisted through Storage,
	 * but guest mode is not.
	 */
	public static boolean partnerMode = false;
	public static int partnerType = 0; // 0 - no partner, 1 - SPR, 2 - CNG, 3 - IPC
	public static String nickname = null;
	public static boolean guest = false;
	
	public static EntryList scoreView;
	
	private int taskId;
	private String taskName;
	private String taskPassword;
	private int taskParam;
	
	public static final void configure(MIDlet midlet)
	{
		String s;
		int deployed = 0;
		
		partnerMode = false;
		
		// A missing or non-numeric value leaves deployed at 0, so partner mode stays off.
		s = midlet.getAppProperty("UNITYDEPLOYED");
		if(s != null)
		{
			try
			{
				deployed = Integer.parseInt(s);
			}
			catch(NumberFormatException e)
			{
			}
		}
		
		if(deployed > 0)
		{
			s = midlet.getAppProperty("OPERATORCOMMUNITY");
			if(s != null)
			{
				// Any other community value leaves partnerType unchanged and partner mode off.
				if(s.equals("SPR"))
				{
					partnerType = 1;
					partnerMode = true;
				}
				else if(s.equals("CNG"))
				{
					partnerType = 2;
					partnerMode = true;
				}
				else if(s.equals("IPC"))
				{
					partnerType = 3;
					partnerMode = true;
				}
			}
		}
		
		if(partnerMode)
		{
			NetworkBase.initialize(midlet);
		}
		
		nickname = Storage.loadNickname();
		
		scoreView = new EntryList();
	}
	
	public static final boolean needsNickname()
	{
		return nickname == null;
	}
	
	public static void setGuestMode()
	{
		nickname = "guest";
		guest = true;
	}
	
	private static void setNickname(String name)
	{
		nickname = name;
		Storage.saveNickname(nickname);
		guest = false;
	}
	
	private static void applyStatus(int screen, boolean hint)
	{
		// Publishes the outcome to the shared GameScreen instance for the UI to act on.
		GameScreen.instance.pendingScreen = screen;
		GameScreen.instance.hintShown = hint;
	}
	
	public NetworkTask(int id, String name, String password, int param)
	{
		taskId = id;
		taskName = name;
		taskPassword = password;
		taskParam = param;
	}
	
	public final void run()
	{
		// An unknown id matches no case, so the thread ends without a request.
		switch(taskId)
		{
		case SUBMIT_SCORE: // high score
			submitScore(taskParam);
			break;
		case CHOOSE_NICKNAME: // choose nickname
			chooseNickname();
			break;
		case REGISTER: 
			register(taskName, taskPassword);
			break;
		case SHOW_HIGH_SCORES: // show high scores
			showScores();
			break;
		case RATE_GAME: // rate game
			rateGame(taskParam);
			break;
		case RECOMMEND: 
			recommendGame();
			break;
		}
	}
	
	private static void rateGame(int rating)
	{
		HttpConnection c = null;
		DataInputStream is = null;
		DataOutputStream os = null;
		int result = 0;
		
		try
		{
			c = NetworkBase.openConnection();
			os = NetworkBase.openOutputStream(c, 1);
			os.writeUTF("M7RateGame");
			os.writeInt(rating);
			is = NetworkBase.openInputStream(c);
			result = is.readInt();
		}
		catch(Exception e)
		{
		}
		finally
		{
			NetworkBase.closeAll(is, os, c);

			// A failed or non-positive reply selects the error choice. On success the choice is
			// offset by the rating. For example, rating 2 gives 563, or 669 for partner type 3.
			if(result <= 0)
			{
				GameScreen2.setChoice(537, -4, false);
				applyStatus(32, false);
			}
			else
			{
				GameScreen2.setChoice((partnerType == 3 ? 670 : 564) - rating + 1, 0, false);
				applyStatus(34, false);
			}
		}
	}
	
	private static void recommendGame()
	{
		HttpConnection c = null;
		DataInputStream is = null;
		DataOutputStream os = null;
		int result = 0;
		
		try
		{
			c = NetworkBase.openConnection();
			os = NetworkBase.openOutputStream(c, 1);
			os.writeUTF("M7RecommendGame");
			is = NetworkBase.openInputStream(c);
			result = is.readInt();
			// The returned strings are read to drain the reply but are not kept.
			if(result > 0)
			{
				int cc = is.readInt();
				for(int i = 0; i < cc; ++i)
				{
					is.readUTF();
				}
			}
		}
		catch(Exception e)
		{
			// Resetting result makes a failure in the middle of the read count as failure even
			// after a positive status.
			result = 0;
		}
		finally
		{
			NetworkBase.closeAll(is, os, c);
			
			if(result > 0)
			{
				GameScreen2.setChoice(535, -3, false);
				applyStatus(32, false);
			}
			else
			{
				GameScreen2.setChoice(534, -3, false);
				applyStatus(32, false);
			}
		}
	}
	
	private static void chooseNickname()
	{
		StringBuffer nickname = new StringBuffer();
		int result;
		int screen;
		
		result = HighScoreService.lookupUserProp("nickname", nickname);
		// A positive result means a nickname exists and is stored. 0 falls back to guest, and -40
		// leads to screen 28. Any other value returns without touching the UI.
		if(result > 0)
		{
			setNickname(nickname.toString());
			screen = 26;
		}
		else if(result == 0)
		{
			setGuestMode();
			GameScreen2.setChoice(544, 30, true);
			screen = 32;
		}
		else
		if(result == -40)
		{
			screen = 28;
		}
		else
		{
			return;
		}
		applyStatus(screen, true);
	}
	
	private static void register(String name, String password)
	{
		HttpConnection c = null;
		DataInputStream is = null;
		DataOutputStream os = null;
		int result = -1;
		int screen = 64;
		boolean showMsg = false;
		
		try
		{
			c = NetworkBase.openConnection();
			os = NetworkBase.openOutputStream(c, 1);
			os.writeUTF("M7Register");
			os.writeUTF(name);
			// The password is written for every partner type except 3, whose request carries only
			// the name.
			switch(partnerType)
			{
			default:
				os.writeUTF(password);
				//$FALL-THROUGH$
			case 3:
				break;
			}
			
			is = NetworkBase.openInputStream(c);
			result = is.readInt();
		}
		catch(Exception e)
		{
		}
		finally
		{
			NetworkBase.closeAll(is, os, c);

			// Any non-negative reply counts as success. Codes -1000 to -1003 get their own
			// messages. Other failures, including I/O errors that leave -1, switch to guest mode.
			if(result >= 0)
			{
				setNickname(name);
				GameScreen2.setChoiceWithText(674, name, 30, true);
				screen = 32;
				showMsg = true;
			}
			else 
			{
				System.out.println("Networking result: " + result);
				switch(result)
				{
				case -1003:
					GameScreen2.setChoice(542, -3, false);
					screen = 32;
					break;
				case -1002:
					GameScreen2.setChoice(541, -3, false);
					screen = 32;
					break;
				case -1001:
					GameScreen2.setChoice(540, -3, false);
					screen = 32;
					break;
				case -1000:
					GameScreen2.setChoice(539, -3, false);
					screen = 32;
					break;
				default:
					setGuestMode();
					GameScreen2.setChoice(544, 30, true);
					screen = 32;
					showMsg = true;
					break;
				}
			}
			applyStatus(screen, showMsg);
		}
	}
	
	private static void showScores()
	{
		DataInputStream is;
		int screen = 64;
		
		is = HighScoreService.getHighScore(0, 5, null);
		// A non-null stream means the server returned a non-negative status, and scoreView reads
		// the entries from it.
		if(is != null)
		{
			scoreView.load(is);
			screen = 36;
		}
		else
		{
			GameScreen2.setChoice(536, -3, false);
			screen = 32;
		}
		applyStatus(screen, false);
	}
	
	private static void submitScore(int result)
	{
		int errorCode;
		
		// Only the score is sent. Address and url go out as empty strings, and with a null buffer
		// the reply string is not read.
		errorCode = HighScoreService.addHighScore(result, null, null, null);
		if(errorCode < 0)
		{
			GameScreen2.setChoice(532, 0, true);
		}
		else
		{
			GameScreen2.setChoice(533, 0, true);
		}
		applyStatus(32, true);
	}
}
