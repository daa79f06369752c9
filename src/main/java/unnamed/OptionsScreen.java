/*
 * Builds the network menus for each screenId and turns their menu actions into work. buildItems
 * fills the items array in one of two ways: it calls loadMenu with a menu number, or it builds
 * MenuItem entries by hand and then picks the focused entry. onAction maps the chosen action code
 * to one of four results: a started NetworkTask, a guest-mode switch, a browser launch, or a call
 * to the superclass. The registration form that case 29 builds and the REGISTER action share a
 * layout, because onAction reads the name and password from fixed item positions. Several layouts
 * change with NetworkTask.partnerType.
 */
package unnamed;

public final class OptionsScreen extends GameScreen2 {
    public OptionsScreen(int state, int code) {
        super(state, code);
    }

    /**
     * super.buildItems runs first, so screen ids not listed below keep whatever the superclass
     * built, because the default branch returns at once.
     */
    public final void buildItems() {
        super.buildItems();
        switch (screenId) {
            default:
                return;

            case 29: {
                // partnerType 3 gets no password row, so its form has 4 items (two headers, the
                // name entry and the submit row) instead of 6.
                items = new MenuItem[NetworkTask.partnerType == 3 ? 4 : 6];
                int idx = 0;
                items[idx] = new MenuItem(MainApp.font, 102, 0, 604, 0, null, 0);
                items[idx++].enabled = false;
                items[idx] = new MenuItem(MainApp.font, 102, 0, 605, 0, null, 0);
                items[idx++].enabled = false;
                // Index 2 is the name entry that onAction reads back for REGISTER, and it takes
                // the initial focus below.
                items[idx] = new MenuItem(MainApp.font, 2, 15);
                items[idx++].enabled = true;
                if (NetworkTask.partnerType != 3) {
                    // Index 4, after this header at index 3, is the password entry that onAction
                    // reads for REGISTER.
                    items[idx] = new MenuItem(MainApp.font, 102, 0, 510, 0, null, 0);
                    items[idx++].enabled = false;
                    items[idx] = new MenuItem(MainApp.font, 1, 10);
                    items[idx++].enabled = true;
                }

                // Submit label by partner type: 2 gives 660, 3 gives 663, 1 gives 505, and any
                // other value gives 566. idx is not advanced because this is the last slot.
                int labelId = NetworkTask.partnerType == 2 ? 660 : NetworkTask.partnerType == 3 ? 663 : NetworkTask.partnerType == 1 ? 505 : 566;
                items[idx] = new MenuItem(MainApp.font, 102, 0, labelId, 27, null, 0);
                // params[0] carries the action code that the submit row triggers.
                items[idx].params[0] = NetworkTask.REGISTER;
                items[idx].enabled = true;
                selected = 2;
                items[selected].focused = true;
                return;
            }

            case 27:
                loadMenu(102, MainApp.font, 13);
                return;

            case 28:
                loadMenu(102, MainApp.font, 14);
                return;

            case 24:
                // partnerType 3 loads menu 26, and every other partner type loads menu 9.
                switch (NetworkTask.partnerType) {
                    default:
                        loadMenu(102, MainApp.font, 9);
                        return;

                    case 3:
                        loadMenu(102, MainApp.font, 26);
                        break;
                }
                return;

            case 25:
                loadMenu(102, MainApp.font, 10);
                return;

            case 26: {
                items = new MenuItem[3];
                items[0] = new MenuItem(MainApp.font, 102, 0, 596, 0, null, 0);
                items[0].enabled = false;
                // The label is text 507, a space and the current nickname, so it reflects the
                // nickname at build time only.
                String label = new StringBuffer().append(MainApp.font.getString(507)).append(" ").append(NetworkTask.nickname).toString();
                items[1] = new MenuItem(MainApp.font, 102, 0, -1, 30, null, 0);
                items[1].label = label;
                items[1].enabled = true;
                // Both buttons use action 30 with params[0] 15. The second also carries 25 in
                // params[1], which is the code that onAction's case 25 turns into guest mode.
                items[1].params[0] = 15;
                items[2] = new MenuItem(MainApp.font, 102, 0, 506, 30, null, 0);
                items[2].enabled = true;
                items[2].params[0] = 15;
                items[2].params[1] = 25;
                selected = 1;
                items[selected].focused = true;
                return;
            }

            case 34:
                items = new MenuItem[5];
                items[0] = new MenuItem(MainApp.font, 102, 0, 538, 0, null, 0);
                items[0].enabled = false;
                // The second row shows whatever text GameScreen2.titleId points to when the menu
                // is built.
                items[1] = new MenuItem(MainApp.font, 102, 0, GameScreen2.titleId, 0, null, 0);
                items[1].enabled = false;
                items[2] = new MenuItem(MainApp.font, 102, 0, 554, 0, null, 0);
                items[2].enabled = false;
                // Only the last two rows can be selected, with actions -3 and -5, and focus starts
                // on the first of them.
                items[3] = new MenuItem(MainApp.font, 102, 0, 606, -3, null, 0);
                items[3].enabled = true;
                items[4] = new MenuItem(MainApp.font, 102, 0, 62, -5, null, 0);
                items[4].enabled = true;
                selected = 3;
                items[selected].focused = true;
                return;

            case 35:
                loadMenu(102, MainApp.font, 16);
                return;

            case 36: {
                // One read-only row per score entry. Nothing can be selected, so selected ends as
                // -1 and no item is focused.
                EntryList entries = NetworkTask.scoreView;
                int size;
                if ((size = entries.size) > 0) {
                    items = new MenuItem[size];
                    for (int index = 0; index < size; index++) {
                        String label = entryLabel(entries, index);
                        items[index] = new MenuItem(MainApp.font, 102, 0, -1, -1, null, 0);
                        items[index].label = label;
                        items[index].enabled = false;
                    }

                } else {
                    items = new MenuItem[1];
                    // With no entries, a single disabled placeholder row (text 657) is shown
                    // instead of an empty array.
                    items[0] = new MenuItem(MainApp.font, 102, 0, 657, -1, null, 9);
                    items[0].enabled = false;
                }
                selected = -1;
                return;
            }

            case 33: {
                int labelId;
                int lastId;
                int base;
                // partnerType 3 offers five ratings (texts 666 to 670), and other partners offer
                // ten (555 to 564).
                if (NetworkTask.partnerType == 3) {
                    labelId = 666;
                    lastId = 670;
                    base = 5;
                } else {
                    labelId = 555;
                    lastId = 564;
                    base = 10;
                }
                // count is the inclusive span, 5 or 10, and the array has one extra slot for the
                // 671 header.
                int count = lastId - labelId + 1;
                items = new MenuItem[count + 1];
                items[0] = new MenuItem(MainApp.font, 102, 0, 671, 0, null, 0);
                items[0].enabled = false;
                for (int i = 0; i < count; i++) {
                    items[i + 1] = new MenuItem(MainApp.font, 102, 0, labelId + i, 27, null, 0);
                    // param counts down: with base 10, items[1] gets 10 and items[10] gets 1.
                    // onAction sends this param with RATE_GAME.
                    items[i + 1].param = base - i;
                    items[i + 1].params[0] = NetworkTask.RATE_GAME;
                }
                // partnerType 2 starts focused on items[6], whose param is 10 - 5 = 5. Others
                // start on items[1], the highest rating.
                selected = NetworkTask.partnerType == 2 ? 6 : 1;
                items[selected].focused = true;
                return;
            }

            case 37:
                loadMenu(102, MainApp.font, 22);
                return;
        }
    }

    /**
     * Builds "number) name: score", with the score grouped by formatIntWithSeparator into
     * GameScreen2.bufferA and then decoded to text.
     */
    private static String entryLabel(EntryList entries, int index) {
        String prefix = entries.numbers[index] + ") ";
        String suffix = entries.names[index];
        MainApp.font.formatIntWithSeparator(entries.scores[index], GameScreen2.bufferA, true, 0);
        String suffixText = new StringBuffer().append(": ").append(BitmapFont.decodeString(GameScreen2.bufferA)).toString();
        String middle = "...";

        // shorten the name until the line fits the screen width
        String candidate = new StringBuffer().append(prefix).append(suffix).append(suffixText).toString();
        int width = MainApp.font.measureString(candidate);
        StringBuffer buffer = new StringBuffer();
        // While the line is at least maxTextWidth wide, one character is cut from the name and
        // "..." goes before the score, so "Alexander: score" becomes "Alexande...: score", then
        // "Alexand...: score". It stops at a one-character name even if still too wide, and a line
        // that fits at once gets no dots.
        for (; width >= MainApp.maxTextWidth && suffix.length() > 1; width = MainApp.font.measureString(candidate)) {
            suffix = suffix.substring(0, suffix.length() - 1);
            candidate = buffer.append(prefix).append(suffix).append(middle).append(suffixText).toString();
            // Each pass needs a fresh buffer because the old one still holds the previous
            // candidate.
            buffer = new StringBuffer();
        }

        return candidate;
    }

    /**
     * Action codes not handled here fall through to GameScreen2.onAction.
     */
    public final void onAction(MenuItem menuItem, int action, Object param) {
        switch (action) {
            case 21: {
                StringBuffer url = new StringBuffer();
                // The URL is the two application properties joined with nothing between them.
                url.append(MainApp.midlet.getAppProperty("PCS-Game-Lobby-URI"));
                url.append(MainApp.midlet.getAppProperty("PCS-Game-Main"));
                KeyCanvas.openUrl(url.toString());
                return;
            }

            case NetworkTask.RATE_GAME:
                // menuItem.param is the rating value that case 33 of buildItems set on the chosen
                // row.
                new NetworkTask(action, null, null, menuItem.param).start();
                return;

            case NetworkTask.CHOOSE_NICKNAME:
                new NetworkTask(action, null, null, 0).start();
                return;

            case NetworkTask.REGISTER: {
                // Reads the form from the screen at slotIndex - 1. items[2] and items[4] are the
                // positions where case 29 places the name and password entries.
                MenuItem nameEntry = GameScreen.instance.slots[GameScreen.instance.slotIndex - 1].items[2];
                MenuItem passwordEntry = null;
                // The partnerType 3 form has only four items, so no password is read and null is
                // sent instead.
                switch (NetworkTask.partnerType) {
                    default:
                        passwordEntry = GameScreen.instance.slots[GameScreen.instance.slotIndex - 1].items[4];
                        break;

                    case 3:
                        break;
                }
                new NetworkTask(action, nameEntry.text(), passwordEntry == null ? null : passwordEntry.text(), 0).start();
                return;
            }

            case 25:
                NetworkTask.setGuestMode();
                return;

            case NetworkTask.RECOMMEND:
                new NetworkTask(action, null, null, 0).start();
                return;

            // Action 27 is consumed here so it never reaches the superclass.
            case 27:
                return;

            case NetworkTask.SUBMIT_SCORE:
                // The final score travels as the numeric argument of the task.
                new NetworkTask(action, null, null, World.finalScore).start();
                return;

            case NetworkTask.SHOW_HIGH_SCORES:
                new NetworkTask(action, null, null, 0).start();
                return;

            default:
                super.onAction(menuItem, action, param);
                return;
        }
    }
}
