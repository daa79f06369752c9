package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One entry of a screen: a button (type 0), a slider (type 1), a text entry typed with the number
 * keys (type 2) or a pay-off choice (type 3). An entry with an image is drawn as that image.
 */
public final class MenuItem {
    /**
     * Slider step tables: pairs of step size and repeat limit, a limit of 0 stays on its pair.
     */
    public static final int[] STYLE_A = {1, 5, 5, 0};
    public static final int[] STYLE_B = {1, 5, 5, 0};
    public static final int[] STYLE_C = {1, 5, 10, 10, 50, 0};

    /** The letters each number key cycles through, from key 0 to key 9. */
    private static final String[] KEY_LETTERS = {" 0", ".-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};

    public int actionId;
    public int targetScreen;
    public int type;
    public Item item;
    public int[] params = {-1, -1, -1, -1};
    public int param;
    public boolean enabled = true;
    public boolean visible = true;
    public boolean focused = false;
    public String label;
    public int imageIndex = -1;
    public int[] growth = STYLE_A;
    public int shape = 2;

    private final BitmapFont font;
    private final int width;
    private final int mode;
    private int format = -1;
    private int min;
    private int max;
    private int value;
    private int stepSize = 1;
    private int maxLength;
    private int lastKey = -1;
    private long lastKeyTime;
    private final byte[] valueText = new byte[16];

    /**
     * mode says what a slider sets on its item: for a building the cost of slot mode (from 1),
     * otherwise 1 the cost, 2 the fill level and 0 the amount in steps.
     */
    public MenuItem(BitmapFont font, int width, int type, int textId, int targetScreen, Item item, int mode) {
        this.font = font;
        this.width = width;
        this.type = type;
        this.actionId = textId;
        this.targetScreen = targetScreen;
        this.item = item;
        this.mode = mode;
    }

    /**
     * A text entry. Mode 1 hides what is typed, as for a password.
     */
    public MenuItem(BitmapFont font, int mode, int maxLength) {
        this(font, 102, 2, -1, -1, null, mode);
        this.maxLength = maxLength;
        this.label = "";
    }

    public void setRange(int format, int min, int max, int start, int step) {
        this.format = format;
        this.min = min;
        this.max = max;
        this.stepSize = step;
        this.value = start < min ? min : start > max ? max : start;
    }

    public void step(int steps) {
        value += steps * stepSize;
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        if (item == null) {
            return;
        }
        if (item.slotCount > 0) {
            item.costs[mode - 1] = value;
        } else if (mode == 1) {
            item.cost = value;
        } else if (mode == 2) {
            item.fillLevel = value;
        } else {
            item.steps = (value - item.baseAmount) / item.stepSize;
        }
    }

    public String text() {
        if (label != null) {
            return label;
        }
        return actionId >= 0 ? font.getString(actionId) : "";
    }

    public int width() {
        int w;
        if (type == 2) {
            w = maxLength * (font.charWidths['W'] + font.charSpacing) + 4;
        } else if (label != null) {
            w = font.measureString(label);
        } else {
            w = actionId >= 0 ? font.getStringWidth(actionId) : 0;
        }
        return w > width ? w : width;
    }

    /**
     * Draws the entry centered on x and returns its height.
     */
    public int draw(Graphics g, int x, int y) {
        if (imageIndex >= 0) {
            Image image = World.images[imageIndex];
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            return image.getHeight();
        }
        int lines = 0;
        font.centered = true;
        switch (type) {
            case 1: {
                // One row: the label, then the value between the two arrows.
                font.formatInt(value, valueText, 0);
                font.abbreviations[1] = valueText;
                font.centered = false;
                int labelWidth = actionId >= 0 ? font.getStringWidth(actionId) + 8 : 0;
                int valueWidth = font.getStringWidth(format);
                int left = x - ((labelWidth + valueWidth + 12) >> 1);
                if (actionId >= 0) {
                    font.drawStringIndex(g, left, y, actionId, 0);
                }
                int arrowY = y + (font.lineHeight >> 1);
                g.drawImage(World.images[54], left + labelWidth, arrowY, Graphics.LEFT | Graphics.VCENTER);
                font.drawStringIndex(g, left + labelWidth + 6, y, format, 0);
                g.drawImage(World.images[53], left + labelWidth + valueWidth + 12, arrowY, Graphics.RIGHT | Graphics.VCENTER);
                lines = 1;
                break;
            }
            case 2: {
                int w = width();
                g.setColor(0x0);
                g.fillRect(x - (w >> 1), y, w, font.lineHeight + 2);
                g.setColor(0xFFFFFF);
                g.drawRect(x - (w >> 1), y, w, font.lineHeight + 2);
                String shown = text();
                if (mode == 1) {
                    shown = "**********".substring(0, shown.length());
                }
                font.drawString(g, x, y + 1, focused && label.length() < maxLength ? shown + "_" : shown, 0);
                font.centered = false;
                return font.lineHeight + 3;
            }
            case 3:
                font.formatInt(GameScreen.stats[actionId - 14], valueText, 0);
                font.abbreviations[1] = valueText;
                lines = font.drawStringIndex(g, x, y, actionId, 0);
                break;
            default:
                if (label != null) {
                    lines = font.drawString(g, x, y, label, 0);
                } else if (actionId >= 0) {
                    lines = font.drawStringIndex(g, x, y, actionId, 0);
                }
                break;
        }
        font.centered = false;
        return (lines > 0 ? lines : 1) * (font.lineHeight + font.lineSpacing);
    }

    /**
     * A focused text entry takes the number keys as a phone does: the same key again within a
     * second steps through its letters, another key adds a letter, and the right soft key with
     * label 628 deletes the last one.
     */
    public void update() {
        if (type != 2 || !focused) {
            return;
        }
        int key = KeyCanvas.getNumberKey();
        boolean delete = KeyCanvas.isPressed(1 << 18) != 0 && KeyCanvas.getSoftLabel(1) == 628 && label.length() > 0;
        if (key < 0 && !delete) {
            return;
        }
        // The screen shows the change on the next frame.
        GameScreen.instance.dirtyFrame = true;
        GameScreen.instance.dirtyBackground = true;
        if (delete) {
            label = label.substring(0, label.length() - 1);
            lastKey = -1;
            return;
        }
        long now = System.currentTimeMillis();
        String letters = KEY_LETTERS[key];
        int length = label.length();
        if (key == lastKey && now - lastKeyTime < 1000 && length > 0) {
            char last = label.charAt(length - 1);
            label = label.substring(0, length - 1) + letters.charAt((letters.indexOf(last) + 1) % letters.length());
        } else if (length < maxLength) {
            label += letters.charAt(0);
        }
        lastKey = key;
        lastKeyTime = now;
    }
}
