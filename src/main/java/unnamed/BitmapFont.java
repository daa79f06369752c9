/*
 * Renders text from a single glyph-strip image. The constructor reads each character's width and
 * horizontal offset from a font resource, loadStrings reads a table of length-prefixed byte
 * strings, and the draw and measure methods walk those bytes. Each glyph is drawn by clipping to
 * its cell and drawing the strip shifted left by the glyph's offset. Within text, a zero byte ends
 * it, byte 1 plus an index expands an entry of abbreviations, and byte 2 plus an index places an
 * image from World.images through imageIndex. Layout settings such as wrapWidth, maxLines,
 * centered and imagePage are public fields that callers set before drawing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	/**
	 * Extra pixels added below lineHeight each time drawBytes moves to the next line.
	 */
	public int lineSpacing;
	/**
	 * Pixels added after every glyph's width; measureWidth removes one trailing instance, so two
	 * glyphs of widths 5 and 6 with spacing 1 measure 5+1+6+1-1 = 12.
	 */
	public int charSpacing;
	public byte spaceWidth;
	/**
	 * Absolute right edge in screen pixels: a line breaks once posX plus its running width reaches
	 * it, so the usable width shrinks as posX grows.
	 */
	public int wrapWidth;
	/**
	 * drawBytes returns after this many lines, but only when it has a Graphics; with g null it
	 * lays out the whole text.
	 */
	public int maxLines;
	public int imagePage;
	/**
	 * When set, posX is the line's centre: a line may grow while half its width stays inside
	 * wrapWidth, and it is drawn starting half its width left of posX.
	 */
	public boolean centered;

	public int lineHeight;
	/**
	 * Indexed by unsigned byte value: each glyph's x position within the strip image.
	 */
	public short[] charOffsets;
	public short[] charWidths;
	public Image[] pageImages;
	/**
	 * Zero-terminated byte sequences selected by the index after a byte 1 in text; a null slot
	 * contributes no width and draws nothing.
	 */
	public byte[][] abbreviations;
	public byte[][] strings;
	public Image[][] fontImages;
	/**
	 * Maps the index after a byte 2 to a slot in World.images.
	 */
	public short[] imageIndex;

	/**
	 * Shared scratch for drawString and measureString; copyString writes the text plus a zero
	 * terminator, so it fits at most 63 characters.
	 */
	public static byte[] buffer = new byte[64];

	/**
	 * Font resource layout: one skipped byte, glyph count, line height, space width, then per
	 * glyph a code byte, a width byte and a signed 16-bit offset. partId picks the strip image
	 * through World.createImage. An IOException is swallowed, leaving the tables filled only up to
	 * where reading stopped.
	 */
	public BitmapFont(int partId, String fontPath) {
		lineSpacing = 0;
		charSpacing = 1;
		wrapWidth = MainApp.screenWidth;
		maxLines = 1;
		imagePage = 0;
		centered = false;
		pageImages = new Image[5];
		fontImages = new Image[5][];
		abbreviations = new byte[10][];
		imageIndex = new short[10];
		DataInputStream inputStream = null;
		
		try {
			charOffsets = new short[255];
			charWidths = new short[255];
			inputStream = new DataInputStream(getClass().getResourceAsStream(
					fontPath));
			inputStream.readByte();
			int j = 0;
			int l = inputStream.readByte() & 0xff;
			lineHeight = inputStream.readByte() & 0xff;
			spaceWidth = inputStream.readByte();
			// Space gets its width from the header; a glyph entry for the same code later in the
			// list would replace it.
			charWidths[32] = spaceWidth;
			for (int i1 = 0; i1 < l; i1++) {
				j = inputStream.readByte() & 0xff;
				charWidths[j] = (short) (inputStream.readByte() & 0xff);
				charOffsets[j] = inputStream.readShort();
			}

			loadImage(partId, imagePage);
		} catch (IOException ioexception) {
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception exception) {
			}
		}
	}

	private void loadImage(int partId, int pageId) {
		pageImages[pageId] = World.createImage(partId);
	}

	/**
	 * String table layout: a 16-bit count, then for each entry a 16-bit length and that many
	 * bytes. Reads loop because read may return fewer bytes than requested, and a non-positive
	 * count ends the loop early.
	 */
	public final void loadStrings(String path) {
		// Read position into the stored copy of entry 136, starting at the first byte that gets
		// shifted.
		int sourcePos = 15;
		DataInputStream datainputstream = null;

		short textCount;
		try {
			datainputstream = new DataInputStream(getClass()
					.getResourceAsStream(path));
			textCount = datainputstream.readShort();
			strings = new byte[textCount][];
			for (int l = 0; l < textCount; l++) {
				int length = datainputstream.readShort();
				// Entry 136 of this file is rebuilt with 5 extra bytes. Its bytes 15..74 move
				// four places right, and fixed bytes go into 15..18 and 79..82. The copy and those
				// writes need the stored entry to be exactly 78 bytes.
				if (l == 136 && path.equals("/ES-mt.dat")) {
					length += 5;
				}
				strings[l] = new byte[length];
				// Only the stored length is read, so the five added bytes at the end stay zero
				// until the rebuild below.
				if (l == 136 && path.equals("/ES-mt.dat")) {
					int readTotal = 0;
					do {
						int readCount = datainputstream.read(strings[l], readTotal, length - 5
								- readTotal);
						if ((readTotal += readCount) >= length - 5) {
							break;
						}
						if (readCount <= 0) {
							break;
						}
					} while (true);
				} else {
					int readTotal = 0;
					do {
						int readCount = datainputstream.read(strings[l], readTotal, length - readTotal);
						if ((readTotal += readCount) >= length) {
							break;
						}
						if (readCount <= 0) {
							break;
						}
					} while (true);
				}
				if (l == 136 && path.equals("/ES-mt.dat")) {
					byte stored[] = new byte[78];
					System.arraycopy(strings[l], 0, stored, 0, length - 5);
					// With a 78-byte stored entry, length is 83, so i runs from 19 to 78 and
					// sourcePos ends at 75; indices 79..82 are then set directly.
					for (int i = 0; i < length - 4; i++) {
						if (i >= 19) {
							strings[l][i] = stored[sourcePos++];
						}
					}

					strings[l][15] = 46;
					strings[l][16] = 46;
					strings[l][17] = 46;
					strings[l][18] = 46;
					strings[l][79] = 105;
					strings[l][80] = 100;
					strings[l][81] = 97;
					strings[l][82] = 33;
				}
			}

		} catch (IOException ioexception) {
		} finally {
			try {
				if (datainputstream != null) {
					datainputstream.close();
				}
			} catch (Exception exception) {
			}
		}
	}

	public final String getString(int id) {
		byte[] textData = strings[id];
		return decodeString(textData);
	}

	/**
	 * Maps each byte to the char with the same unsigned value, stopping at the first zero or the
	 * array end; bytes 1 and 2 are copied as chars, not expanded.
	 */
	public static String decodeString(byte[] data) {
		int length = data.length;
		char[] chars = new char[length];
		int i = 0;
		for (; i < length && data[i] != 0; i++)
			chars[i] = (char) (data[i] & 0xff);
		return new String(chars, 0, i);
	}

	public final byte[] getBytes(int id) {
		return strings[id];
	}

	/**
	 * Repeats drawBytes' measuring rules, without images or centring, to return the byte index
	 * where line lineNum begins when laid out from startPos, or -1 if the entry runs out first.
	 * lineNum 0 returns startPos at once.
	 */
	public final int findLineStart(int posX, int posY, int id, int lineNum,
			int startPos) {
		int linePos = startPos;
		int currentLine = 0;
		if (lineNum == 0)
			return linePos;
		while (linePos < strings[id].length) {
			if (currentLine == lineNum)
				return linePos;
			int pos = linePos;
			int width = 0;
			int lastWordEnd = -1;
			do {
				if (posX + width >= wrapWidth
						|| pos >= strings[id].length)
					break;
				// A space allows a break just after it; measuring continues until the width
				// reaches wrapWidth or a newline is met.
				if ((strings[id][pos] & 0xff) == 32) {
					lastWordEnd = pos + 1;
				} else {
					if (strings[id][pos] == 10) {
						lastWordEnd = pos + 1;
						break;
					}
					// Byte 1 and its index byte add the abbreviation's width and are skipped as a
					// pair.
					if ((strings[id][pos] & 0xff) == 1) {
						int k = 0;
						int l = strings[id][pos + 1] & 0xff;
						if (abbreviations[l] != null)
							for (; k < abbreviations[l].length
									&& abbreviations[l][k] != 0; k++)
								width += charWidths[abbreviations[l][k] & 0xff]
										+ charSpacing;

						pos++;
						pos++;
						continue;
					}
				}
				width += charWidths[strings[id][pos] & 0xff] + charSpacing;
				pos++;
			} while (true);
			// No space or newline seen: the line ends one byte before the first unmeasured byte.
			// With posX 0, wrapWidth 20 and glyphs of width 5 plus spacing 1, the width reaches 24
			// after four bytes, pos is 4, and the next line starts at byte 3.
			if (lastWordEnd == -1)
				lastWordEnd = pos - 1;
			if (lastWordEnd >= strings[id].length
					|| pos >= strings[id].length)
				lastWordEnd = strings[id].length;
			linePos = lastWordEnd;
			currentLine++;
		}

		return -1;
	}

	public final int drawString(Graphics g, int posX, int posY, String text,
			int startPos) {
		copyString(text, buffer, 0);
		return drawBytes(g, posX, posY, buffer, startPos);
	}

	public final int drawStringIndex(Graphics g, int posX, int posY,
			int textId, int startPos) {
		return drawBytes(g, posX, posY, strings[textId], startPos);
	}

	/**
	 * Lays out text from startPos line by line and returns how many lines were laid out. Each pass
	 * first measures forward to pick breakPos, then draws the bytes from k up to breakPos. A null
	 * g measures and counts without drawing.
	 */
	public final int drawBytes(Graphics g, int posX, int posY, byte[] text,
			int startPos) {
		Image img = pageImages[imagePage];
		int clipX = 0;
		int clipY = 0;
		int clipW = 0;
		int clipH = 0;
		if (g != null) {
			clipX = g.getClipX();
			clipY = g.getClipY();
			clipW = g.getClipWidth();
			clipH = g.getClipHeight();
		}
		int k = startPos;
		int i = 0;
		// curX is the indent reserved beside an inline image and curY the image height still to
		// pass; text lines start curX pixels right of posX until that height is used up.
		int curX = 0;
		int curY = 0;
		int lineTop = posY;
		boolean textEnded = false;
		while (k < text.length && !textEnded) {
			if (i >= maxLines && g != null) {
				g.setClip(clipX, clipY, clipW, clipH);
				return i;
			}
			int j2 = k;
			int lineWidth = curX;
			int breakPos = -1;
			int lastWidth = 0;
			// measure the line to find where it has to break
			while ((posX + lineWidth < wrapWidth || posX + (lineWidth >> 1) < wrapWidth
					&& centered)
					&& j2 < text.length && !textEnded) {
				if ((text[j2] & 0xff) == 32) {
					breakPos = j2 + 1;
					lastWidth = lineWidth;
				}
				// A zero ends the text, but measuring still steps past it so breakPos lands after
				// it.
				if (text[j2] == 0) {
					textEnded = true;
					breakPos = j2 + 1;
					lastWidth = lineWidth;
					j2++;
					continue;
				}
				if (text[j2] == 10) {
					breakPos = j2 + 1;
					lastWidth = lineWidth;
					break;
				}
				// control byte 1: reference to an abbreviation
				if ((text[j2] & 0xff) == 1) {
					int k1 = text[j2 + 1] & 0xff;
					lastWidth = lineWidth;
					j2 += 2;
					if (abbreviations[k1] != null) {
						int l1 = 0;
						while ((posX + lineWidth < wrapWidth || posX
								+ (lineWidth >> 1) < wrapWidth
								&& centered)
								&& l1 < abbreviations[k1].length
								&& abbreviations[k1][l1] != 0) {
							lineWidth += charWidths[abbreviations[k1][l1] & 0xff]
									+ charSpacing;
							l1++;
						}
						// The abbreviation stays on this line if it fit, if all its bytes were
						// counted, or if it is the first item of the line with no break yet;
						// otherwise the line breaks before its byte 1 so the whole abbreviation
						// moves down.
						if (posX + lineWidth < wrapWidth
								|| posX + (lineWidth >> 1) < wrapWidth && centered
								|| l1 >= abbreviations[k1].length
								|| breakPos == -1 && j2 - 2 == k) {
							breakPos = j2;
							lastWidth = lineWidth;
						} else {
							breakPos = j2 - 2;
						}
					}
					continue;
				}
				// control byte 2: inline icon
				if ((text[j2] & 0xff) == 2) {
					// While an indent is active, further image codes are skipped; if text already
					// precedes the image, setting lineWidth to wrapWidth ends the line before it
					// so the image starts a new line.
					if (curX != 0) {
						j2 += 2;
						continue;
					}
					if (lineWidth > 0) {
						breakPos = j2;
						lineWidth = wrapWidth;
						continue;
					}
					int i2 = text[j2 + 1] & 0xff;
					j2 += 2;
					// The indent is the image width plus one space width; if that would pass
					// wrapWidth, no indent is kept.
					curX = World.images[imageIndex[i2]].getWidth() + charWidths[32];
					if (posX + curX > wrapWidth) {
						curX = 0;
						continue;
					}
					lineWidth = curX;
					curY = World.images[imageIndex[i2]].getHeight();
					// l2 is the height of a maxLines block. An image taller than the block is
					// allowed; otherwise, when the image's bottom plus lineSpacing would pass the
					// block's bottom, drawing stops and the lines so far are returned.
					int l2 = maxLines * lineHeight;
					if (curY > l2 || lineTop + curY + lineSpacing <= posY + l2)
						continue;
					return i;
				}
				lineWidth += charWidths[text[j2] & 0xff] + charSpacing;
				j2++;
			}
			// Drops the spacing counted after the last measured glyph.
			int k3 = lineWidth - charSpacing;
			// No break point found: break one byte before where measuring stopped, matching
			// findLineStart.
			if (breakPos == -1) {
				breakPos = j2 - 1;
				lastWidth = k3;
			}
			if (breakPos >= text.length || j2 >= text.length) {
				breakPos = text.length;
				lastWidth = k3;
			}
			int xOffset = posX + curX;
			// Centring uses lastWidth, the width up to the chosen break, so a trailing word moved
			// to the next line doesn't shift this one.
			if (centered)
				xOffset = posX - (lastWidth >> 1);
			int kk;
			// Drawing stops at a zero or newline; the newline is still consumed because k jumps to
			// breakPos.
			for (int k2 = k; k2 < breakPos && (kk = text[k2] & 0xff) != 0
					&& kk != 10; k2++) {
				if (kk == 1) {
					k2++;
					int j1 = text[k2] & 0xff;
					if (abbreviations[j1] != null) {
						boolean abbreviationEnded = false;
						for (int i1 = 0; i1 < abbreviations[j1].length
								&& !abbreviationEnded; i1++) {
							int j = abbreviations[j1][i1] & 0xff;
							if (j == 0) {
								abbreviationEnded = true;
								xOffset -= charSpacing;
							}
							if (j != 32) {
								if (g != null) {
									// Clip to the glyph's cell and shift the strip left by its
									// offset.
									g.setClip(xOffset, lineTop,
											charWidths[j],
											lineHeight);
									g.drawImage(
											img,
											xOffset - charOffsets[j],
											lineTop, Graphics.TOP | Graphics.LEFT);
								}
								xOffset += charWidths[j]
										+ charSpacing;
							} else {
								xOffset += charWidths[j]
										+ charSpacing;
							}
						}

					}
				} else if (kk == 2) {
					k2++;
					int k1 = text[k2] & 0xff;
					// The image is drawn at posX and the top of the current line, independent of
					// xOffset.
					if (World.images[imageIndex[k1]] != null && g != null)
						g.drawImage(
								World.images[imageIndex[k1]],
								posX, lineTop, Graphics.TOP | Graphics.LEFT);
				} else if (kk != 32) {
					if (g != null) {
						g.setClip(xOffset, lineTop, charWidths[kk],
								lineHeight);
						g.drawImage(img, xOffset - charOffsets[kk],
								lineTop, Graphics.TOP | Graphics.LEFT);
					}
					xOffset += charWidths[kk] + charSpacing;
				} else {
					xOffset += charWidths[kk] + charSpacing;
				}
			}
			k = breakPos;
			lineTop += lineHeight + lineSpacing;
			// Each line uses up lineHeight of the image height; once that runs out, lines return
			// to posX.
			if (curX != 0) {
				curY -= lineHeight;
				if (curY < 0)
					curX = 0;
			}
			i++;
			if (posY > MainApp.screenHeight)
				k = text.length;
		}
		if (g != null)
			g.setClip(clipX, clipY, clipW, clipH);
		return i;
	}

	public final int getStringWidth(int id) {
		return measureWidth(strings[id], 0);
	}

	public final int getBytesWidth(byte[] data) {
		return measureWidth(data, 0);
	}

	/**
	 * Adds width plus charSpacing for each byte until a zero or the array end, expanding byte-1
	 * abbreviations, then subtracts one charSpacing. Byte 2 and its index are counted as two
	 * glyphs, not as an image. Empty data gives -charSpacing.
	 */
	private int measureWidth(byte[] data, int startPos) {
		int totalWidth = 0;
		int abbrevIndex = 0;
		int charCode = 0;
		for (int i = startPos; i < data.length; i++) {
			charCode = data[i] & 0xff;
			if (charCode == 0)
				return totalWidth - charSpacing;
			if ((data[i] & 0xff) == 1) {
				abbrevIndex = 0;
				charCode = data[i + 1] & 0xff;
				if (abbreviations[charCode] != null) {
					for (; abbrevIndex < abbreviations[charCode].length
							&& abbreviations[charCode][abbrevIndex] != 0; abbrevIndex++)
						totalWidth += charWidths[abbreviations[charCode][abbrevIndex] & 0xff]
								+ charSpacing;
				}
				i++;
			} else {
				totalWidth += charWidths[charCode] + charSpacing;
			}
		}

		return totalWidth - charSpacing;
	}

	public final int measureString(String text) {
		copyString(text, buffer, 0);
		return measureWidth(buffer, 0);
	}

	public final int formatInt(int num, byte[] text, int pos) {
		return formatIntWithSeparator(num, text, false, pos);
	}

	/**
	 * Writes num as ASCII decimal digits at pos, with a leading minus for negatives and no leading
	 * zeros, then a zero terminator, and returns the terminator's index. Each digit is found by
	 * subtracting its power of ten repeatedly.
	 */
	public final int formatIntWithSeparator(int num, byte[] text,
			boolean separate, int pos) {
		if (num < 0) {
			num = -num;
			text[pos] = 45;
			pos++;
		}
		if (num >= POWERS_OF_TEN[0] * 10)
			return pos;
		boolean store = false;
		int curPos = pos;
		for (int i = 0; i < POWERS_OF_TEN.length; i++) {
			// Each slot starts as a subtraction counter; while store is false nothing is kept, and
			// the next digit overwrites it.
			text[curPos] = 0;
			if (num >= POWERS_OF_TEN[i]) {
				for (; num >= POWERS_OF_TEN[i]; num -= POWERS_OF_TEN[i])
					text[curPos]++;

				store = true;
			} else if (i == POWERS_OF_TEN.length - 1) {
				store = true;
			}
			if (store) {
				text[curPos] += 48;
				curPos++;
				// With separate set, the first byte of string 661 goes after the billions,
				// millions and thousands digits (i of 0, 3, 6), so 1234567 becomes 1, separator,
				// 234, separator, 567.
				if (i % 3 == 0 && i < POWERS_OF_TEN.length - 1 && separate) {
					text[curPos] = strings[661][0];
					curPos++;
				}
			}
		}

		text[curPos] = 0;
		return curPos;
	}

	/**
	 * Copies the low 8 bits of each char, then a zero terminator, and returns the terminator's
	 * index; dest needs length()+1 bytes from startPos.
	 */
	public static int copyString(String source, byte[] dest, int startPos) {
		int i = source.length();
		int j = startPos;
		for (int k = 0; k < i; k++) {
			dest[j] = 0;
			dest[j] = (byte) (source.charAt(k) & 0xff);
			j++;
		}

		dest[j] = 0;
		return j;
	}

	private static final int POWERS_OF_TEN[] = { 1000000000, 100000000,
			10000000, 1000000, 100000, 10000, 1000, 100, 10, 1 };

}
