/*
 * Full-screen canvas base that turns key events into a shared bitmask and offers per-frame key
 * queries, a number-key lookup, soft-key labels drawn with the shared font, and a platform-request
 * wrapper. keyPressed ORs bits into keyState; updateKeys, called once per frame, snapshots it and
 * derives the newly pressed bits that isPressed and getNumberKey test. All of this state is
 * static, so every subclass instance shares it.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class KeyCanvas extends FullCanvas implements CommandListener {

	public static BitmapFont font;

	private static int leftLabel = -1;
	private static int rightLabel = -1;

	/**
	 * Fixes the screen size used by soft-label layout and by new BitmapFont instances, which copy
	 * screenWidth into wrapWidth when constructed.
	 */
	public KeyCanvas() {
		MainApp.screenWidth = 176;
		MainApp.screenHeight = 208;
	}

	private static int keyState;
	private static int prevKeyState;
	private static int pressedKeys;

	public void commandAction(Command command, Displayable displayable) {
	}

	public static final void updateKeys() {
		// keys that are down now but were not down at the previous update
		pressedKeys = (keyState ^ prevKeyState) & keyState;
		// Without this snapshot, a held key would count as newly pressed on every update.
		prevKeyState = keyState;
	}

	/**
	 * Tests the snapshot taken by the last updateKeys, not the live keyState.
	 */
	public static final int isHeld(int key) {
		return prevKeyState & key;
	}

	public static final int isPressed(int key) {
		return pressedKeys & key;
	}

	public void keyPressed(int key) {
		// the arrow keys, fire and the digits 2/4/5/6/8 also set the shared
		// direction bits 0..4
		switch (key) {
		// Digits 1 to 9 set bits 8 to 16 and 0 sets bit 6; any key without a case is ignored.
		case 35:
			keyState |= 1 << 7;
			return;
		case 48:
			keyState |= 1 << 6;
			return;
		case 42:
			keyState |= 1 << 5;
			return;
		case 49:
			keyState |= 1 << 8;
			return;
		case 50:
			keyState |= (1 << 9) | 1;
			return;
		case 51:
			keyState |= 1 << 10;
			return;
		case 52:
			keyState |= (1 << 11) | (1 << 2);
			return;
		case 53:
			keyState |= (1 << 12) | (1 << 4);
			return;
		case 54:
			keyState |= (1 << 13) | (1 << 3);
			return;
		case 55:
			keyState |= 1 << 14;
			return;
		case 56:
			keyState |= (1 << 15) | (1 << 1);
			return;
		case 57:
			keyState |= 1 << 16;
			return;
		case -1:
			keyState |= (1 << 20) | 1;
			return;
		case -2:
			keyState |= (1 << 21) | (1 << 1);
			return;
		case -3:
			keyState |= (1 << 22) | (1 << 2);
			return;
		case -4:
			keyState |= (1 << 23) | (1 << 3);
			return;
		case -5:
			keyState |= (1 << 28) | (1 << 4);
			return;
		case -6:
			keyState |= 1 << 17;
			return;
		case -7:
			keyState |= 1 << 18;
			return;
		}
	}

	/**
	 * Releasing any key clears all bits, including those of keys still held down.
	 */
	public void keyReleased(int key) {
		keyState = 0;
	}

	public static void clearKeys() {
		keyState = 0;
	}

	/**
	 * Checks digits 1 to 9, then 0, returning the first one pressed since the last update, or -1.
	 */
	public static final int getNumberKey() {
		if (isPressed(1 << 8) != 0) {
			return 1;
		}
		if (isPressed(1 << 9) != 0) {
			return 2;
		}
		if (isPressed(1 << 10) != 0) {
			return 3;
		}
		if (isPressed(1 << 11) != 0) {
			return 4;
		}
		if (isPressed(1 << 12) != 0) {
			return 5;
		}
		if (isPressed(1 << 13) != 0) {
			return 6;
		}
		if (isPressed(1 << 14) != 0) {
			return 7;
		}
		if (isPressed(1 << 15) != 0) {
			return 8;
		}
		if (isPressed(1 << 16) != 0) {
			return 9;
		}
		if (isPressed(1 << 6) != 0) {
			return 0;
		}
		return -1;
	}

	public static void setSoftLabel(int labelIndex, int side) {
		switch (side) {
		case 0:
			leftLabel = labelIndex;
			break;
		case 1:
			rightLabel = labelIndex;
			break;
		}
	}

	/**
	 * Labels are string-table indices drawn on the bottom text line; the right one is
	 * right-aligned 2 pixels from the edge using its measured width. font must be set before this
	 * is called.
	 */
	public static void paintSoftLabels(Graphics g) {
		if (leftLabel != -1) {
			font.drawStringIndex(g, 2, MainApp.screenHeight - font.lineHeight
					+ 1, leftLabel, 0);
		}
		if (rightLabel != -1) {
			font.drawStringIndex(g, MainApp.screenWidth
					- font.getStringWidth(rightLabel) - 2, MainApp.screenHeight
					- font.lineHeight + 1, rightLabel, 0);
		}

	}

	public static void clearSoftLabels() {
		leftLabel = rightLabel = -1;
	}

	public static int getSoftLabel(int side) {
		switch (side) {
		case 0:
			return leftLabel;
		case 1:
			return rightLabel;
		}
		return -1;
	}

	/**
	 * Returns 2 when platformRequest returns true, which in MIDP means the MIDlet must exit before
	 * the request proceeds, 1 when it returns false, and 0 on any exception.
	 */
	public static int openUrl(String url) {
		try {
			if (!MainApp.midlet.platformRequest(url))
				return 1;
			return 2;
		} catch (ConnectionNotFoundException connectionnotfoundexception) {
			return 0;
		} catch (Exception exception) {
			return 0;
		}
	}

}
