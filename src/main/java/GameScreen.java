import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.battle.Battlefield;
import engine.battle.RoleRegistry;
import engine.battle.SpriteGroup;

/**
 * Only the first instance created in the process starts at STATE_LOGO (see the static
 * firstLaunch). Every later instance opens straight on the main menu, which also changes what
 * enter loads.
 */
public class GameScreen {

    /**
     * menuIndex has two uses. In STATE_LOGO it is the logo page: 0 shows the canvas background, 1
     * shows the second image, and 2 or more ends the logo. In STATE_MAIN it is the cursor into
     * menuActions and into the parallel text-id arrays in drawMain. Code that switches between the
     * two uses resets it to 0 or 1.
     */
    private int menuIndex = 0;
    private Image backgroundImage = null;
    /**
     * drawSound loads these icons on its first frame, not enter, so they stay null until the sound
     * prompt is shown. release checks them for null.
     */
    private Image[] soundIcons;
    private Image[] menuIcons;
    private boolean introSkipped = true;
    private boolean movieEnabled = true;
    private short speed = 1;
    /**
     * Holds one action code per main-menu entry, in display order. It must keep the same length
     * and order as the ids array in drawMain, because menuIndex indexes both. The switch in
     * handleMainKey interprets the codes.
     */
    private byte[] menuActions;
    /**
     * enter sets this from the first byte of save slot 1. It decides whether the continue entry
     * starts a transition or shows the no-save notice, and whether the menu cursor starts on that
     * entry.
     */
    private boolean hasSaveData = false;

    private byte unusedA = 0;
    private byte unusedB = 0;

    FlashPlayer flashPlayer;
    Image cachedImage = null;
    /**
     * While this is true, drawMovie stops rendering the movie and advances the battle-scene phases
     * instead. The phase that finishes or prepares a scene clears it, which lets the movie resume.
     */
    boolean waiting = false;
    /**
     * phase is the current step of the scripted battle scenes: 0, then 2 to 13, with 14 ending
     * them. subPhase is the step inside a dialog phase. Both persist across frames, and phases 4,
     * 7 and 10 reset subPhase to 0 when they end.
     */
    byte phase = 0;
    byte subPhase = 0;
    /**
     * A frame counter shared by several steps: the dialog hold times, the shake start, the pause
     * before closing, and the final white frame of the movie. The phase changes reset it to 0.
     * drawMovie's end check relies on it being 0 after the last scene.
     */
    int counter = 0;
    static boolean flashLoading = false;
    Battlefield battlefield;
    SpriteGroup spriteGroupA;
    SpriteGroup spriteGroupB;
    SpriteGroup spriteGroupC;
    /**
     * Strings from Movie.str, used by the battle scenes in pairs. The even index is the label
     * drawn on the speaker panel, and the next odd index is the text paged in the dialog box (0
     * goes with 1, 2 with 3, and so on).
     */
    short[][] dialogTexts;
    Image[] headImages = null;
    /**
     * It advances after each rendered movie frame and after each coloured frame at 1, 3, 5, 7 and
     * 9. It does not advance while a battle scene or a flash frame is drawn. Because of this, each
     * trigger count (0, 10, 50, 82) stays current until its scene and flashes are done.
     */
    int movieFrame;
    /**
     * Progress of the scene tied to each trigger frame: 0 not started, 1 scene started, 2 white
     * frame drawn, 3 black frame drawn and the movie free to continue past that frame.
     */
    byte scene0Done = 0;
    byte scene10Done = 0;
    byte scene50Done = 0;
    byte scene82Done = 0;
    short[][] copyrightTexts;
    boolean skipRequested = false;
    short[][] menuTexts;
    Image[] tjImages;
    /**
     * The slide index, 0 to 2, in STATE_RECOMMENDED. It selects the slide text, the tjImages entry
     * and the application property used for the link.
     */
    public byte menuSelection;
    int lastTick = 0;
    /**
     * The current screen, one of the STATE_ constants below. paint and handleKey both switch on
     * it.
     */
    public byte state = 0;
    /**
     * Counts calls to paint. It drives the logo timer, the title blink and the menu-arrow jitter,
     * and only drawLogo resets it.
     */
    private int frameTick = 0;

    /**
     * These are final instance fields with constant initializers, which lets them serve as case
     * labels. Several menuActions codes equal a state code: 4, 5, 6, 7, 10 and 17 open the state
     * with the same number. Codes 9 and 12 do not: handleMainKey treats 9 as continue and 12 as
     * exit.
     */
    private final byte STATE_LOGO = 0;
    private final byte STATE_SOUND = 1;
    private final byte STATE_TITLE = 2;
    public final byte STATE_MAIN = 3;
    private final byte STATE_SETTINGS = 4;
    private final byte STATE_HELP = 5;
    private final byte STATE_ABOUT = 6;
    private final byte STATE_MORE_GAMES = 7;
    private final byte STATE_MOVIE = 8;
    private final byte STATE_NO_SAVE = 9;
    private final byte STATE_NEW_GAME = 10;
    private final byte STATE_BLANK = 11;
    private final byte STATE_SCORE = 12;
    private final byte STATE_CREDITS = 13;
    private final byte STATE_COPYRIGHT = 14;
    public final byte STATE_SELECT = 15;
    public final byte STATE_PAUSE = 16;
    public final byte STATE_RECOMMENDED = 17;

    private GameCanvas game;
    private CMidlet midlet;
    private static boolean firstLaunch = true;

    public void enter(GameCanvas canvas, CMidlet midlet) {
        this.game = canvas;
        this.game.loadStep();
        this.midlet = midlet;
        this.game.loadStep();
        if (this.state == STATE_LOGO) {
            flashLoading = true;
            initScene();
            this.copyrightTexts = GameCanvas.loadStringTable("Copyright.str");
            this.game.loadStep();
        }
        // Cleared for every instance, including those that skipped the scene loading above.
        flashLoading = false;
        this.menuTexts = GameCanvas.loadStringTable("menu.str");
        this.game.loadStep();
        this.menuIndex = 0;
        this.game.loadStep();
        this.backgroundImage = null;
        this.game.loadStep();
        this.menuIcons = new Image[2];
        this.game.loadStep();
        this.menuIcons[0] = ImageUtil.loadImage("menu_0");
        this.game.loadStep();
        this.menuIcons[1] = ImageUtil.loadImage("menu_1");
        this.game.loadStep();
        // Holds the three slide images /img/tj0.png to /img/tj2.png. An IOException stops the
        // loop, which leaves the remaining slots null, and the exception is only printed.
        this.tjImages = new Image[3];
        int i = 0;
        try {
            while (i < 3) {
                this.tjImages[i] = Image.createImage(new StringBuffer().append("/img/tj").append(i).append(".png").toString());
                i++;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // In demo mode the menu has eight entries, with code 7 (more games) inserted as the third.
        // The text ids in drawMain follow the same two layouts.
        if (this.game.demoMode) {
            this.menuActions = new byte[]{10, 9, 7, 4, 5, 6, 17, 12};
            this.game.loadStep();
        } else {
            this.menuActions = new byte[]{10, 9, 4, 5, 6, 17, 12};
            this.game.loadStep();
        }
        // Reads save slot 1, where a first byte of -1 means no saved game. If a save exists and
        // this instance starts in STATE_MAIN, the cursor starts on index 1, which is the continue
        // entry (code 9) in both layouts.
        byte[] data = SaveData.read((byte) 1, 1);
        this.game.loadStep();
        if (data[0] != -1) {
            this.hasSaveData = true;
            this.game.loadStep();
            if (this.state == STATE_MAIN) {
                this.menuIndex = 1;
            }
            this.game.loadStep();
        } else {
            this.hasSaveData = false;
            this.game.loadStep();
        }
        // The menu music file is set after all loading is done.
        GameCanvas.musicFile = "1.mid";
    }

    /**
     * Drops every resource loaded by enter and initScene. releaseScene runs first because it still
     * uses game (loadStep and hud). game and midlet are cleared at the very end, and most other
     * methods dereference game, so none of them can run after this.
     */
    public void release() {
        releaseScene();
        this.game.loadStep();
        if (this.copyrightTexts != null) {
            int i = 0;
            while (i < this.copyrightTexts.length) {
                if (this.copyrightTexts[i] != null) {
                    this.copyrightTexts[i] = null;
                    this.game.loadStep();
                }
                i++;
            }
            this.copyrightTexts = null;
            this.game.loadStep();
        }
        if (this.menuTexts != null) {
            int i = 0;
            while (i < this.menuTexts.length) {
                if (this.menuTexts[i] != null) {
                    this.menuTexts[i] = null;
                    this.game.loadStep();
                }
                i++;
            }
            this.menuTexts = null;
            this.game.loadStep();
        }
        if (this.soundIcons != null) {
            int i = 0;
            while (i < this.soundIcons.length) {
                if (this.soundIcons[i] != null) {
                    this.soundIcons[i] = null;
                    this.game.loadStep();
                }
                i++;
            }
            this.soundIcons = null;
            this.game.loadStep();
        }
        if (this.menuIcons != null) {
            int i = 0;
            while (i < this.menuIcons.length) {
                if (this.menuIcons[i] != null) {
                    this.menuIcons[i] = null;
                    this.game.loadStep();
                }
                i++;
            }
            this.menuIcons = null;
            this.game.loadStep();
        }
        // Unlike the arrays above, tjImages is used without a null check; it relies on enter
        // having created it.
        int i = 0;
        while (i < this.tjImages.length) {
            if (this.tjImages[i] != null) {
                this.tjImages[i] = null;
            }
            i++;
        }
        this.backgroundImage = null;
        this.game.loadStep();
        this.menuActions = null;
        this.game.loadStep();
        if (this.cachedImage != null) {
            this.cachedImage = null;
        }
        this.game.loadStep();
        this.game = null;
        this.midlet = null;
    }

    /**
     * Builds the intro movie and the first battle scene. The FlashPlayer loads its data and
     * starts; a failure there is only printed, and the rest of the setup still runs. Then it loads
     * the dialog strings, creates three sprite groups (only the second with true), builds a
     * Battlefield sized to the screen with scene 101, and sets up the four speaker heads and the
     * role entries. phase is left at 0, so drawMovie starts its scene sequence from the top.
     */
    public void initScene() {
        this.flashPlayer = new FlashPlayer();
        this.game.loadStep();
        try {
            this.flashPlayer.load("/flash/m", 5);
            this.game.loadStep();
            this.flashPlayer.load("/flash/dhdh.dat");
            this.game.loadStep();
            this.flashPlayer.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.dialogTexts = GameCanvas.loadStringTable("Movie.str");
        this.game.loadStep();
        this.phase = 0;
        this.game.loadStep();
        this.spriteGroupA = new SpriteGroup(false);
        this.game.loadStep();
        this.spriteGroupB = new SpriteGroup(true);
        this.game.loadStep();
        this.spriteGroupC = new SpriteGroup(false);
        this.game.loadStep();
        this.spriteGroupA.init(50, (byte) 0);
        this.game.loadStep();
        this.spriteGroupB.init(50, (byte) 0);
        this.game.loadStep();
        this.spriteGroupC.init(50, (byte) 0);
        this.game.loadStep();
        this.game.hud.setMode(0);
        this.game.loadStep();
        // The Battlefield instance serves only as a marker for releaseScene. The scene itself is
        // driven through static calls: loadScene, setGroups, drawAll and release.
        this.battlefield = new Battlefield(GameCanvas.screenWidth, GameCanvas.screenHeight, GameCanvas.cellSize, true);
        this.game.loadStep();
        Battlefield.loadScene((short) 101, (byte) 0);
        this.game.loadStep();
        Battlefield.setGroups(this.spriteGroupA, this.spriteGroupB, this.spriteGroupC);
        this.game.loadStep();
        // drawMovie depends on this order. Index 0 is drawn at the bottom left in the dialogs, and
        // indexes 1, 2 and 3 at the right edge in the second, third and fourth scenes.
        this.headImages = new Image[4];
        this.game.loadStep();
        this.headImages[0] = ImageUtil.loadImage("head0");
        this.game.loadStep();
        this.headImages[1] = ImageUtil.loadImage("head6");
        this.game.loadStep();
        this.headImages[2] = ImageUtil.loadImage("head7");
        this.game.loadStep();
        this.headImages[3] = ImageUtil.loadImage("head4");
        this.game.loadStep();
        // Seven role ids are registered, each with a name and a consecutive slot from 0 to 6.
        // releaseScene calls RoleRegistry.release(true) for this set.
        RoleRegistry.register((short) 0, "hero", 0);
        this.game.loadStep();
        RoleRegistry.register((short) 107, "boss1", 1);
        this.game.loadStep();
        RoleRegistry.register((short) 108, "boss2", 2);
        this.game.loadStep();
        RoleRegistry.register((short) 109, "boss3", 3);
        this.game.loadStep();
        RoleRegistry.register((short) 111, "boss5", 4);
        this.game.loadStep();
        RoleRegistry.register((short) 201, "jujian", 5);
        this.game.loadStep();
        RoleRegistry.register((short) 204, "djtx", 6);
        this.game.loadStep();
    }

    /**
     * Frees what initScene created, each part only if it is present, so it can also run for
     * instances that never loaded the movie. The RoleRegistry.release and hud.clearMode calls run
     * in every case.
     */
    public void releaseScene() {
        if (this.flashPlayer != null) {
            this.flashPlayer.dispose();
            this.game.loadStep();
            this.flashPlayer = null;
            this.game.loadStep();
        }
        if (this.dialogTexts != null) {
            int i = 0;
            while (i < this.dialogTexts.length) {
                if (this.dialogTexts[i] != null) {
                    this.dialogTexts[i] = null;
                    this.game.loadStep();
                }
                i++;
            }
            this.dialogTexts = null;
            this.game.loadStep();
        }
        if (this.spriteGroupA != null) {
            this.spriteGroupA.release();
            this.game.loadStep();
            this.spriteGroupA = null;
            this.game.loadStep();
        }
        if (this.spriteGroupB != null) {
            this.spriteGroupB.release();
            this.game.loadStep();
            this.spriteGroupB = null;
            this.game.loadStep();
        }
        if (this.spriteGroupC != null) {
            this.spriteGroupC.release();
            this.game.loadStep();
            this.spriteGroupC = null;
            this.game.loadStep();
        }
        RoleRegistry.release(true);
        this.game.loadStep();
        this.game.hud.clearMode(0);
        this.game.loadStep();
        if (this.battlefield != null) {
            Battlefield.release(true);
            this.game.loadStep();
            this.battlefield = null;
            this.game.loadStep();
        }
        if (this.headImages != null) {
            int i = 0;
            while (i < this.headImages.length) {
                if (this.headImages[i] != null) {
                    this.headImages[i] = null;
                    this.game.loadStep();
                }
                i++;
            }
            this.headImages = null;
            this.game.loadStep();
        }
    }

    /**
     * Shows two logo pages for 46 frames each: frameTick counts 0 to 45, and the page advances on
     * the paint where it exceeds 45. A key in STATE_LOGO advances the page sooner by bumping
     * menuIndex. Page 0 centers the canvas background image on the canvas background colour. Page
     * 1 loads "sphinx" on first use and centers it on black.
     */
    private void drawLogo(Graphics g) {
        if (this.frameTick > 45) {
            this.frameTick = 0;
            this.menuIndex++;
            this.backgroundImage = null;
            this.game.background = null;
        }
        switch (this.menuIndex) {
            case 0:
                g.setColor(this.game.backgroundRed, this.game.backgroundGreen, this.game.backgroundBlue);
                // The fill extends 140 pixels past each side of the screen.
                g.fillRect(-140, 0, GameCanvas.screenWidth + 280, GameCanvas.screenHeight);
                g.drawImage(this.game.background, (GameCanvas.screenWidth - this.game.background.getWidth()) / 2, (GameCanvas.screenHeight - this.game.background.getHeight()) / 2, 0);
                break;
            case 1:
                if (this.backgroundImage == null) {
                    this.backgroundImage = ImageUtil.loadImage("sphinx");
                }
                g.setColor(0);
                g.fillRect(-140, 0, GameCanvas.screenWidth + 280, GameCanvas.screenHeight);
                g.drawImage(this.backgroundImage, (GameCanvas.screenWidth - this.backgroundImage.getWidth()) / 2, (GameCanvas.screenHeight - this.backgroundImage.getHeight()) / 2, 0);
                break;
            // After the last page, both images are dropped, menuIndex goes back to 0 for the menu,
            // touch input is enabled, and the shared text box is cleared so the next screen wraps
            // its own text. With introSkipped set, STATE_COPYRIGHT replaces STATE_SOUND, and
            // handleCopyrightKey leads on to the sound prompt.
            default:
                this.backgroundImage = null;
                this.game.background = null;
                this.menuIndex = 0;
                this.state = STATE_SOUND;
                this.game.touchEnabled = true;
                if (this.introSkipped) {
                    this.state = STATE_COPYRIGHT;
                }
                this.game.textBox.clear();
                break;
        }
    }

    /**
     * Clears to black and stacks the two sound icons around the vertical middle. The first ends at
     * screenHeight / 2 and the second starts one pixel below it. For a 320-pixel screen and a
     * 40-pixel first icon, the first spans 120 to 160 and the second starts at 161.
     */
    private void drawSound(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (this.soundIcons == null) {
            this.soundIcons = new Image[2];
            this.soundIcons[0] = ImageUtil.loadImage("sound_0");
            this.soundIcons[1] = ImageUtil.loadImage("sound_1");
        }
        g.drawImage(this.soundIcons[0], (GameCanvas.screenWidth - this.soundIcons[0].getWidth()) / 2, GameCanvas.screenHeight / 2 - this.soundIcons[0].getHeight(), 0);
        g.drawImage(this.soundIcons[1], (GameCanvas.screenWidth - this.soundIcons[1].getWidth()) / 2, GameCanvas.screenHeight / 2 + 1, 0);
        GameCanvas.drawSoftKeys(g, (byte) 2, (byte) 3, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * The prompt (menu string 10) is skipped whenever frameTick is a multiple of 4, so it shows on
     * three of every four frames and blinks. Any key in STATE_TITLE moves on to the main menu.
     */
    private void drawTitle(Graphics g) {
        g.drawImage(this.menuIcons[0], 0, 0, 0);
        if (this.frameTick % 4 != 0) {
            TextRenderer.drawText(g, this.menuTexts[10], (GameCanvas.screenWidth - GameCanvas.measureText(this.menuTexts[10])) / 2, GameCanvas.screenHeight - 33, 16777215, 7734308);
        }
    }

    /**
     * Draws the recommended-game slide for menuSelection. This includes text 19, 20 or 21 from
     * menu.str in the text box, and a page counter built as 1 + menuSelection (selection 1 shows
     * "2/3"). It also draws the soft key labels and the slide image centered on (screenWidth / 2,
     * 30).
     */
    private void drawSlideshow(Graphics g) {
        int[] ids = {19, 20, 21};
        int sw = GameCanvas.screenWidth;
        int sh = GameCanvas.screenHeight;
        g.setClip(0, 0, sw, sh);
        g.setColor(0);
        g.fillRect(0, 0, sw, sh);
        g.setColor(16777215);
        this.game.textBox.drawText(this.menuTexts[ids[this.menuSelection]], 100, 60, false, 0,
            16777215);
        this.game.textBox.drawBox(g, sw / 2 - 50, sh / 2 - 30, -2, 5, true);
        g.setClip(0, 0, sw, sh);
        g.drawString(new StringBuffer().append(1 + this.menuSelection).append("/3").toString(), sw / 2, sh - 25,
            0);
        GameCanvas.drawSoftKeys(g, (byte) 8, (byte) 3, 16777215, 0, 0,
            GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setClip(0, 0, sw, sh);
        g.drawImage(this.tjImages[this.menuSelection], sw / 2, 30, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Left and right cycle menuSelection through 0, 1 and 2 with wrap-around (left from 0 gives 2,
     * right from 2 gives 0), clearing the text box each time. Key -7 returns to the main menu. Key
     * -6 opens the link in the application property named "Tj" + (menuSelection + 1) + "Url" (for
     * example "Tj1Url" for the first slide) and then exits.
     */
    private void handleSlideshowKey(int keyCode) {
        if (keyCode == -7) {
            this.state = STATE_MAIN;
        } else {
            if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT) {
                this.game.textBox.clear();
                if (this.menuSelection > 0) {
                    this.menuSelection--;
                } else {
                    this.menuSelection = 2;
                }
            } else {
                if (keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
                    this.game.textBox.clear();
                    if (this.menuSelection < 2) {
                        this.menuSelection++;
                    } else {
                        this.menuSelection = 0;
                    }
                } else {
                    if (keyCode == -6) {
                        this.game.midlet.openUrl(this.midlet.getAppProperty(new StringBuffer().append("Tj").append(this.menuSelection + 1).append("Url").toString()));
                        this.midlet.exit();
                    }
                }
            }
        }
    }

    /**
     * Draws the menu background and the label for the entry at menuIndex, centered 33 pixels above
     * the bottom. ids maps each menu position to a menu.str index and must match menuActions
     * position by position. For example, position 0 pairs text 0 with action 10 (new game), and
     * the last position pairs text 9 with action 12 (exit).
     */
    private void drawMain(Graphics g) {
        g.drawImage(this.menuIcons[0], 0, 0, 0);
        int[] ids;
        if (this.game.demoMode) {
            ids = new int[]{0, 1, 15, 3, 2, 4, 18, 9};
        } else {
            ids = new int[]{0, 1, 3, 2, 4, 18, 9};
        }
        TextRenderer.drawText(g, this.menuTexts[ids[this.menuIndex]], (GameCanvas.screenWidth - GameCanvas.measureText(this.menuTexts[ids[this.menuIndex]])) / 2, GameCanvas.screenHeight - 33, 16777215, 7734308);
        // The two arrow images sit 50 pixels either side of the center. Subtracting or adding
        // frameTick % 2 moves each one pixel outward on odd frames, so the arrows jitter.
        g.drawImage(this.menuIcons[1], (GameCanvas.screenWidth / 2 - 50) - this.menuIcons[1].getWidth() - this.frameTick % 2, GameCanvas.screenHeight - 33, 0);
        ImageUtil.drawImage(this.menuIcons[1], g, 2, (GameCanvas.screenWidth / 2 + 50) + this.frameTick % 2, GameCanvas.screenHeight - 33);
    }

    /**
     * Left and right move the cursor with wrap-around: with seven entries, left from 0 gives 6 and
     * right from 6 gives 0. The select keys (5, fire or -6) run the action code at the cursor.
     */
    private void handleMainKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT) {
            // The pre-decrement stores the new menuIndex before the comparison, so the conditional
            // only has to replace an out-of-range -1 with the last index.
            this.menuIndex = --this.menuIndex < 0 ? this.menuActions.length - 1 : this.menuIndex;
        } else {
            if (keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
                this.menuIndex = ++this.menuIndex > this.menuActions.length - 1 ? 0 : this.menuIndex;
            } else {
                if (keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE || keyCode == -6) {
                    switch (this.menuActions[this.menuIndex]) {
                        case 4:
                            this.state = STATE_SETTINGS;
                            break;
                        case 5:
                            this.state = STATE_HELP;
                            this.game.textBox.clear();
                            break;
                        case 6:
                            this.state = STATE_ABOUT;
                            this.game.textBox.clear();
                            break;
                        case 7:
                            this.state = STATE_MORE_GAMES;
                            break;
                        // With a save present, continue sets hud.continueRequested and starts
                        // transition 3, the same transition a confirmed new game uses. Without a
                        // save it shows the no-save notice.
                        case 9:
                            if (this.hasSaveData) {
                                this.game.hud.continueRequested = true;
                                GameCanvas.startTransition((byte) 3);
                                break;
                            } else {
                                this.state = STATE_NO_SAVE;
                                break;
                            }
                        case 10:
                            this.state = STATE_NEW_GAME;
                            break;
                        // Code 12 exits the application through the midlet.
                        case 12:
                            this.midlet.exit();
                            break;
                        // The recommended games always open on the first slide.
                        case 17:
                            this.state = STATE_RECOMMENDED;
                            this.menuSelection = 0;
                            break;
                    }
                }
            }
        }
    }

    private void drawEmptyB(Graphics g) {
    }

    /**
     * Handles keys for STATE_PAUSE, whose draw method is empty. Only key -7 does anything,
     * returning to the main menu.
     */
    private void handleNoticeKey(int keyCode) {
        if (keyCode == -7) {
            this.state = STATE_MAIN;
        }
    }

    /**
     * A static text page whose address comes from GameCanvas.dataStrings[1]. Its keys are handled
     * in handleKey under STATE_MORE_GAMES.
     */
    private void drawMoreGames(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(16777215);
        g.drawString("更多游戏", GameCanvas.screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
        g.drawString(new StringBuffer().append("请访问：").append(GameCanvas.dataStrings[1]).toString(),
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        g.drawLine(GameCanvas.screenWidth / 2 - 40, 30, GameCanvas.screenWidth / 2 + 40, 30);
        g.drawString("确定", 0, GameCanvas.screenHeight - 25, 0);
        g.drawString("返回", GameCanvas.screenWidth, GameCanvas.screenHeight - 25, Graphics.RIGHT | Graphics.TOP);
    }

    /**
     * drawSettings and drawHelp fill the same background colour and leave the content to the hud.
     * Help keys are passed to the hud by forwardKey, while settings keys are handled in handleKey.
     */
    private void drawSettings(Graphics g) {
        g.setColor(4266288);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.game.hud.drawSettings(g);
    }

    private void drawHelp(Graphics g) {
        g.setColor(4266288);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        this.game.hud.drawHelp(g);
    }

    public void forwardKey(int keyCode) {
        this.game.hud.handleKey(keyCode);
    }

    /**
     * Fills the about box with game.infoText only when the box is empty, wrapped to screenWidth -
     * 20 by screenHeight - 80, so wrapping happens once. handleKey clears the box on leaving,
     * which forces a refill next time. A right-aligned "page/count" label and the paging soft keys
     * appear only when there is more than one page.
     */
    private void drawAbout(Graphics g) {
        g.setColor(4266288);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(16777215);
        g.drawString("关于", GameCanvas.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
        if (this.game.hud.aboutBox.isEmpty()) {
            this.game.hud.aboutBox.drawText(this.game.infoText, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 80, false, 0, 16777215);
        }
        this.game.hud.aboutBox.drawPage(g, 10, 30);
        if (this.game.hud.aboutBox.pageCount() > 1) {
            g.drawString(new StringBuffer().append(this.game.hud.aboutBox.pageIndex()).append("/").append(this.game.hud.aboutBox.pageCount()).toString(),
                    GameCanvas.screenWidth - g.getFont().stringWidth(new StringBuffer().append(this.game.hud.aboutBox.pageIndex()).append("/").append(this.game.hud.aboutBox.pageCount()).toString()),
                    GameCanvas.screenHeight - 50, 0);
            GameCanvas.drawSoftKeys(g, (byte) 0, (byte) 1, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        } else {
            GameCanvas.drawSoftKeys(g, (byte) -1, (byte) 1, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    // Plays the intro movie; at fixed movie frames it flashes the screen and runs a scripted battle scene.
    private void drawMovie(Graphics g) {
        // An instance that did not start at STATE_LOGO has no FlashPlayer, and this returns before
        // any drawing.
        if (this.flashPlayer == null) {
            return;
        }
        // Everything up to the movie render runs only while no skip has been requested. A skip
        // goes straight to the end check below.
        if (!this.skipRequested) {
            // Frames 1, 3, 5, 7 and 9 are replaced by a solid colour fill and advance the frame
            // count themselves. From 0 to 10 the screen therefore alternates fill and movie: 1
            // fill, 2 movie, 3 fill, and so on up to 9 fill, with 10 starting the second scene.
            if (this.movieFrame == 1 || this.movieFrame == 3 || this.movieFrame == 5 || this.movieFrame == 7 || this.movieFrame == 9) {
                g.setColor(9371688);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.movieFrame++;
                return;
            }
            // The first time a trigger frame (0, 10, 50 or 82) is reached, its scene is marked as
            // started and waiting is set. This routes the rest of the call into the phase switch
            // below instead of the movie.
            if (this.movieFrame == 0 && this.scene0Done == 0) {
                this.waiting = true;
                this.scene0Done = 1;
            } else if (this.movieFrame == 10 && this.scene10Done == 0) {
                this.waiting = true;
                this.scene10Done = 1;
            } else if (this.movieFrame == 50 && this.scene50Done == 0) {
                this.waiting = true;
                this.scene50Done = 1;
            } else if (this.movieFrame == 82 && this.scene82Done == 0) {
                this.waiting = true;
                this.scene82Done = 1;
            } else if (this.movieFrame == 0 && this.scene0Done == 1 && !this.waiting) {
                g.setColor(16777215);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.scene0Done = 2;
                return;
            } else if (this.movieFrame == 10 && this.scene10Done == 1 && !this.waiting) {
                g.setColor(16777215);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.scene10Done = 2;
                return;
            } else if (this.movieFrame == 50 && this.scene50Done == 1 && !this.waiting) {
                g.setColor(16777215);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.scene50Done = 2;
                return;
            } else if (this.movieFrame == 82 && this.scene82Done == 1 && !this.waiting) {
                g.setColor(16777215);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.scene82Done = 2;
                return;
            } else if (this.movieFrame == 0 && this.scene0Done == 2 && !this.waiting) {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.scene0Done = 3;
                return;
            } else if (this.movieFrame == 10 && this.scene10Done == 2 && !this.waiting) {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.scene10Done = 3;
                return;
            } else if (this.movieFrame == 50 && this.scene50Done == 2 && !this.waiting) {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.scene50Done = 3;
                return;
            } else if (this.movieFrame == 82 && this.scene82Done == 2 && !this.waiting) {
                g.setColor(0);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                this.scene82Done = 3;
                return;
            }
            // All four scenes share this phase switch, and each continues where the last one
            // stopped. Scene 0 runs phases 0 to 4 and prepares the next scene in phase 5. Scene 10
            // runs 6 to 7 and prepares in 8; scene 50 runs 9 to 10 and prepares in 11; scene 82
            // runs 12 to 13 and ends at 14. Each preparing phase clears waiting, so the white and
            // black flashes come after the next scene is already loaded.
            if (this.waiting) {
                switch (this.phase) {
                    // The first call only moves to phase 2; phase 1 is never used.
                    case 0:
                        this.phase = 2;
                        return;
                    // Opens the first battle view. hud.startOpening begins the opening effect that
                    // phase 3 plays through updateOpening, and Stage.begin is called with 15, 17
                    // and the cell size for scene 101 from initScene.
                    case 2:
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        this.game.hud.startOpening();
                        Stage.begin(15, 17, GameCanvas.cellSize);
                        this.phase = 3;
                        return;
                    // Each frame draws the hud layer, the battlefield, the three sprite groups and
                    // the hud overlay. It moves to the dialog phase once updateOpening reports
                    // true.
                    case 3:
                        this.game.hud.drawLayer(g, true);
                        Battlefield.drawAll(g);
                        this.spriteGroupA.draw(g);
                        this.spriteGroupB.draw(g);
                        this.spriteGroupC.draw(g);
                        this.game.hud.drawOverlay(g);
                        if (this.game.hud.updateOpening(g)) {
                            this.phase = 4;
                            return;
                        }
                        return;
                    case 4:
                        this.game.hud.drawLayer(g, true);
                        Battlefield.drawAll(g);
                        this.spriteGroupA.draw(g);
                        this.spriteGroupB.draw(g);
                        this.spriteGroupC.draw(g);
                        this.game.hud.drawOverlay(g);
                        // subPhase 0 loads dialog string 1 into the text box once, wrapped to
                        // screenWidth - 50 and three lines high. It then moves to 2, since
                        // subPhase 1 is not used.
                        if (this.subPhase == 0) {
                            this.game.textBox.clear();
                            this.game.textBox.drawText(this.dialogTexts[1], GameCanvas.screenWidth - 50, this.game.textBox.lineHeight() * 3, true, 0, 16777215);
                            this.subPhase = 2;
                            return;
                        }
                        // subPhase 2 draws the dialog box and the right-hand speaker panel with
                        // label 0 on every frame until the text box reports finished. It then
                        // holds for 21 more frames (counter must exceed 20) before moving on.
                        if (this.subPhase == 2) {
                            this.game.hud.textBox.drawBox(g, Graphics.TOP | Graphics.HCENTER, null, 0, GameCanvas.screenHeight - 80);
                            // The right-hand panel is two copies of panelImage ending at the right
                            // edge: the left copy through ImageUtil.drawImage with 2, the right
                            // one through g.drawImage. Both have their bottom 70 pixels above the
                            // screen bottom.
                            ImageUtil.drawImage(Assets.panelImage, g, 2, GameCanvas.screenWidth - (Assets.panelImage.getWidth() * 2), (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight());
                            g.drawImage(Assets.panelImage, GameCanvas.screenWidth - Assets.panelImage.getWidth(), (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight(), 0);
                            // The label is centered on x = screenWidth - panel width. With
                            // screenWidth 240, panel width 40 and label width 30, x = 240 - 40 -
                            // 15 = 185, so the label spans 185 to 215 around 200.
                            TextRenderer.drawText(g, this.dialogTexts[0], (GameCanvas.screenWidth - Assets.panelImage.getWidth()) - GameCanvas.measureText(this.dialogTexts[0]) / 2, ((GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight()) + 11, 16777215);
                            this.game.textBox.drawPage(g, 25, GameCanvas.screenHeight - 62);
                            if (this.game.textBox.isFinished()) {
                                this.counter++;
                                if (this.counter > 20) {
                                    this.counter = 0;
                                    this.subPhase = 3;
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        // subPhase 3 takes the index returned by spawn(100) in the second group
                        // and sets that sprite's animation to 5, once.
                        if (this.subPhase == 3) {
                            int warn = this.spriteGroupB.spawn((short) 100);
                            this.spriteGroupB.setAnim(warn, 5, 0);
                            this.subPhase = 4;
                            return;
                        }
                        // subPhase 4 shakes the screen on every frame after the fifteenth (counter
                        // 16 onward). It waits for that sprite's timer to reach 0, then starts the
                        // closing effect.
                        if (this.subPhase == 4) {
                            int warn = this.spriteGroupB.spawn((short) 100);
                            this.counter++;
                            if (this.counter > 15) {
                                this.game.startShake(1);
                            }
                            if (this.spriteGroupB.getTimer(warn) == 0) {
                                this.subPhase = 5;
                                this.game.hud.startClosing();
                                return;
                            }
                            return;
                        }
                        // When updateClosing reports done, the scene moves to phase 5 with
                        // subPhase and counter reset. While closing is still running, each frame
                        // just returns.
                        if (this.subPhase == 5 && this.game.hud.updateClosing(g)) {
                            this.phase = 5;
                            this.subPhase = 0;
                            this.counter = 0;
                            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            return;
                        }
                        return;
                    // Phase 5 clears waiting first, so the flash frames of trigger 0 can run next.
                    // It also empties the sprite groups, swaps in scene 103, starts the opening
                    // effect and calls Stage.begin again, ready for trigger frame 10.
                    case 5:
                        this.waiting = false;
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        this.game.hud.startOpening();
                        this.spriteGroupA.clear();
                        this.spriteGroupB.clear();
                        this.spriteGroupC.clear();
                        Battlefield.loadScene((short) 103, (byte) 0);
                        Battlefield.setGroups(this.spriteGroupA, this.spriteGroupB, this.spriteGroupC);
                        Stage.begin(20, 20, GameCanvas.cellSize);
                        this.phase = 6;
                        return;
                    // Phases 6 and 7, like 9/10 and 12/13, draw without the hud layer and overlay
                    // that phases 3 and 4 use.
                    case 6:
                        Battlefield.drawAll(g);
                        this.spriteGroupA.draw(g);
                        this.spriteGroupB.draw(g);
                        this.spriteGroupC.draw(g);
                        if (this.game.hud.updateOpening(g)) {
                            this.phase = 7;
                            return;
                        }
                        return;
                    case 7:
                        Battlefield.drawAll(g);
                        this.spriteGroupA.draw(g);
                        this.spriteGroupB.draw(g);
                        this.spriteGroupC.draw(g);
                        // Two exchanges follow. First, string 3 with label 2 on the left panel and
                        // head 1 at the right edge. Then string 5 with label 4 on the right panel
                        // and head 0 at the bottom left. Each holds 21 frames after its text
                        // finishes.
                        if (this.subPhase == 0) {
                            this.game.textBox.clear();
                            this.game.textBox.drawText(this.dialogTexts[3], GameCanvas.screenWidth - 50, this.game.textBox.lineHeight() * 3, true, 0, 16777215);
                            this.subPhase = 2;
                            return;
                        }
                        if (this.subPhase == 2) {
                            ImageUtil.drawImage(this.headImages[1], g, 2, GameCanvas.screenWidth - this.headImages[1].getWidth(), (GameCanvas.screenHeight - 70) - this.headImages[1].getHeight());
                            this.game.hud.textBox.drawBox(g, Graphics.TOP | Graphics.HCENTER, null, 0, GameCanvas.screenHeight - 80);
                            // The left-hand panel copies sit at x 0 (through ImageUtil.drawImage
                            // with 2) and at x = panel width. The label x = panel width -
                            // labelWidth / 2 centers it on their join; a 40-pixel panel and a
                            // 30-pixel label give 25.
                            ImageUtil.drawImage(Assets.panelImage, g, 2, 0, (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight());
                            g.drawImage(Assets.panelImage, Assets.panelImage.getWidth(), (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight(), 0);
                            TextRenderer.drawText(g, this.dialogTexts[2], Assets.panelImage.getWidth() - GameCanvas.measureText(this.dialogTexts[2]) / 2, ((GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight()) + 11, 16777215);
                            this.game.textBox.drawPage(g, 25, GameCanvas.screenHeight - 62);
                            if (this.game.textBox.isFinished()) {
                                this.counter++;
                                if (this.counter > 20) {
                                    this.counter = 0;
                                    this.subPhase = 3;
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        if (this.subPhase == 3) {
                            this.game.textBox.clear();
                            this.game.textBox.drawText(this.dialogTexts[5], GameCanvas.screenWidth - 50, this.game.textBox.lineHeight() * 3, true, 0, 16777215);
                            this.subPhase = 4;
                            return;
                        }
                        if (this.subPhase == 4) {
                            g.drawImage(this.headImages[0], 0, GameCanvas.screenHeight - 70, Graphics.BOTTOM | Graphics.LEFT);
                            this.game.hud.textBox.drawBox(g, Graphics.TOP | Graphics.HCENTER, null, 0, GameCanvas.screenHeight - 80);
                            ImageUtil.drawImage(Assets.panelImage, g, 2, GameCanvas.screenWidth - (Assets.panelImage.getWidth() * 2), (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight());
                            g.drawImage(Assets.panelImage, GameCanvas.screenWidth - Assets.panelImage.getWidth(), (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight(), 0);
                            TextRenderer.drawText(g, this.dialogTexts[4], (GameCanvas.screenWidth - Assets.panelImage.getWidth()) - GameCanvas.measureText(this.dialogTexts[4]) / 2, ((GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight()) + 11, 16777215);
                            this.game.textBox.drawPage(g, 25, GameCanvas.screenHeight - 62);
                            if (this.game.textBox.isFinished()) {
                                this.counter++;
                                if (this.counter > 20) {
                                    this.counter = 0;
                                    this.subPhase = 5;
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        // No action comes between this scene's dialogs and its end, so subPhase 5
                        // only starts the closing effect.
                        if (this.subPhase == 5) {
                            this.subPhase = 6;
                            this.game.hud.startClosing();
                            return;
                        }
                        if (this.subPhase == 6 && this.game.hud.updateClosing(g)) {
                            this.phase = 8;
                            this.subPhase = 0;
                            this.counter = 0;
                            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            return;
                        }
                        return;
                    // Phase 8 prepares scene 102 for trigger frame 50 in the same way phase 5
                    // prepared scene 103, using its own Stage.begin sizes.
                    case 8:
                        this.waiting = false;
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        this.game.hud.startOpening();
                        this.spriteGroupA.clear();
                        this.spriteGroupB.clear();
                        this.spriteGroupC.clear();
                        Battlefield.loadScene((short) 102, (byte) 0);
                        Battlefield.setGroups(this.spriteGroupA, this.spriteGroupB, this.spriteGroupC);
                        Stage.begin(34, 19, GameCanvas.cellSize);
                        this.phase = 9;
                        return;
                    case 9:
                        Battlefield.drawAll(g);
                        this.spriteGroupA.draw(g);
                        this.spriteGroupB.draw(g);
                        this.spriteGroupC.draw(g);
                        if (this.game.hud.updateOpening(g)) {
                            this.phase = 10;
                            return;
                        }
                        return;
                    // Two exchanges follow: string 7 with label 6 and head 0, then string 9 with
                    // label 8 and head 2. After them come a scripted spawn, a wait on the sprite's
                    // state and a short hold before closing.
                    case 10:
                        Battlefield.drawAll(g);
                        this.spriteGroupA.draw(g);
                        this.spriteGroupB.draw(g);
                        this.spriteGroupC.draw(g);
                        if (this.subPhase == 0) {
                            this.game.textBox.clear();
                            this.game.textBox.drawText(this.dialogTexts[7], GameCanvas.screenWidth - 50, this.game.textBox.lineHeight() * 3, true, 0, 16777215);
                            this.subPhase = 2;
                            return;
                        }
                        if (this.subPhase == 2) {
                            g.drawImage(this.headImages[0], 0, GameCanvas.screenHeight - 70, Graphics.BOTTOM | Graphics.LEFT);
                            this.game.hud.textBox.drawBox(g, Graphics.TOP | Graphics.HCENTER, null, 0, GameCanvas.screenHeight - 80);
                            ImageUtil.drawImage(Assets.panelImage, g, 2, GameCanvas.screenWidth - (Assets.panelImage.getWidth() * 2), (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight());
                            g.drawImage(Assets.panelImage, GameCanvas.screenWidth - Assets.panelImage.getWidth(), (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight(), 0);
                            TextRenderer.drawText(g, this.dialogTexts[6], (GameCanvas.screenWidth - Assets.panelImage.getWidth()) - GameCanvas.measureText(this.dialogTexts[6]) / 2, ((GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight()) + 11, 16777215);
                            this.game.textBox.drawPage(g, 25, GameCanvas.screenHeight - 62);
                            if (this.game.textBox.isFinished()) {
                                this.counter++;
                                if (this.counter > 20) {
                                    this.counter = 0;
                                    this.subPhase = 3;
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        if (this.subPhase == 3) {
                            this.game.textBox.clear();
                            this.game.textBox.drawText(this.dialogTexts[9], GameCanvas.screenWidth - 50, this.game.textBox.lineHeight() * 3, true, 0, 16777215);
                            this.subPhase = 4;
                            return;
                        }
                        if (this.subPhase == 4) {
                            ImageUtil.drawImage(this.headImages[2], g, 2, GameCanvas.screenWidth - this.headImages[2].getWidth(), (GameCanvas.screenHeight - 70) - this.headImages[2].getHeight());
                            this.game.hud.textBox.drawBox(g, Graphics.TOP | Graphics.HCENTER, null, 0, GameCanvas.screenHeight - 80);
                            ImageUtil.drawImage(Assets.panelImage, g, 2, 0, (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight());
                            g.drawImage(Assets.panelImage, Assets.panelImage.getWidth(), (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight(), 0);
                            TextRenderer.drawText(g, this.dialogTexts[8], Assets.panelImage.getWidth() - GameCanvas.measureText(this.dialogTexts[8]) / 2, ((GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight()) + 11, 16777215);
                            this.game.textBox.drawPage(g, 25, GameCanvas.screenHeight - 62);
                            if (this.game.textBox.isFinished()) {
                                this.counter++;
                                if (this.counter > 20) {
                                    this.counter = 0;
                                    this.subPhase = 5;
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        if (this.subPhase == 5) {
                            int warn = this.spriteGroupB.spawn((short) 102);
                            this.spriteGroupB.setAnim(warn, 5, 0);
                            this.subPhase = 6;
                            return;
                        }
                        // subPhase 6 checks the sprite from spawn(102) on every frame; until
                        // getKind and getLevel are both 1, the frame just returns. Once they are,
                        // it places a 109 sprite 40 pixels up and left of it, makes the 101 sprite
                        // visible, sets animation 9 on the 100 sprite, and moves on.
                        if (this.subPhase == 6) {
                            int warn = this.spriteGroupB.spawn((short) 102);
                            if (this.spriteGroupB.getKind(warn) == 1 && this.spriteGroupB.getLevel(warn) == 1) {
                                this.spriteGroupB.spawnAt(this.spriteGroupB.getX(warn) - 40, this.spriteGroupB.getY(warn) - 40, (short) 109, (byte) 9, (byte) 0,
                                        this.spriteGroupB.getFlags(warn), "", (byte) 0, (byte) 0, (byte) 9, (short) 103);
                                int sx = this.spriteGroupB.spawn((short) 101);
                                int warn2 = this.spriteGroupB.spawn((short) 100);
                                this.spriteGroupB.setVisible(sx, true);
                                this.spriteGroupB.setAnim(warn2, 9, 0);
                                this.subPhase = 7;
                                return;
                            }
                            return;
                        }
                        // subPhase 7 calls tick on the 100 sprite for 11 frames, then starts the
                        // closing effect.
                        if (this.subPhase == 7) {
                            int warn = this.spriteGroupB.spawn((short) 100);
                            this.spriteGroupB.tick(warn);
                            this.counter++;
                            if (this.counter > 10) {
                                this.subPhase = 8;
                                this.game.hud.startClosing();
                                return;
                            }
                            return;
                        }
                        if (this.subPhase == 8 && this.game.hud.updateClosing(g)) {
                            this.phase = 11;
                            this.subPhase = 0;
                            this.counter = 0;
                            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                            return;
                        }
                        return;
                    // Phase 11 prepares scene 104 for trigger frame 82 like the earlier preparing
                    // phases. It also calls Stage.setIndex(32) and Stage.reset() after
                    // Stage.begin.
                    case 11:
                        this.waiting = false;
                        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        this.game.hud.startOpening();
                        this.spriteGroupA.clear();
                        this.spriteGroupB.clear();
                        this.spriteGroupC.clear();
                        Battlefield.loadScene((short) 104, (byte) 0);
                        Battlefield.setGroups(this.spriteGroupA, this.spriteGroupB, this.spriteGroupC);
                        Stage.begin(19, 29, GameCanvas.cellSize);
                        Stage.setIndex(32);
                        Stage.reset();
                        this.phase = 12;
                        return;
                    case 12:
                        Battlefield.drawAll(g);
                        this.spriteGroupA.draw(g);
                        this.spriteGroupB.draw(g);
                        this.spriteGroupC.draw(g);
                        if (this.game.hud.updateOpening(g)) {
                            this.phase = 13;
                            return;
                        }
                        return;
                    // Two exchanges follow: string 11 with label 10 and head 3, then string 13
                    // with label 12 and head 0. After them comes a scripted sequence of spawns.
                    case 13:
                        Battlefield.drawAll(g);
                        this.spriteGroupA.draw(g);
                        this.spriteGroupB.draw(g);
                        this.spriteGroupC.draw(g);
                        if (this.subPhase == 0) {
                            this.game.textBox.clear();
                            this.game.textBox.drawText(this.dialogTexts[11], GameCanvas.screenWidth - 50, this.game.textBox.lineHeight() * 3, true, 0, 16777215);
                            this.subPhase = 2;
                            return;
                        }
                        if (this.subPhase == 2) {
                            ImageUtil.drawImage(this.headImages[3], g, 2, GameCanvas.screenWidth - this.headImages[3].getWidth(), (GameCanvas.screenHeight - 70) - this.headImages[3].getHeight());
                            this.game.hud.textBox.drawBox(g, Graphics.TOP | Graphics.HCENTER, null, 0, GameCanvas.screenHeight - 80);
                            ImageUtil.drawImage(Assets.panelImage, g, 2, 0, (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight());
                            g.drawImage(Assets.panelImage, Assets.panelImage.getWidth(), (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight(), 0);
                            TextRenderer.drawText(g, this.dialogTexts[10], Assets.panelImage.getWidth() - GameCanvas.measureText(this.dialogTexts[10]) / 2, ((GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight()) + 11, 16777215);
                            this.game.textBox.drawPage(g, 25, GameCanvas.screenHeight - 62);
                            if (this.game.textBox.isFinished()) {
                                this.counter++;
                                if (this.counter > 20) {
                                    this.counter = 0;
                                    this.subPhase = 3;
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        if (this.subPhase == 3) {
                            this.game.textBox.clear();
                            this.game.textBox.drawText(this.dialogTexts[13], GameCanvas.screenWidth - 50, this.game.textBox.lineHeight() * 3, true, 0, 16777215);
                            this.subPhase = 4;
                            return;
                        }
                        if (this.subPhase == 4) {
                            g.drawImage(this.headImages[0], 0, GameCanvas.screenHeight - 70, Graphics.BOTTOM | Graphics.LEFT);
                            this.game.hud.textBox.drawBox(g, Graphics.TOP | Graphics.HCENTER, null, 0, GameCanvas.screenHeight - 80);
                            ImageUtil.drawImage(Assets.panelImage, g, 2, GameCanvas.screenWidth - (Assets.panelImage.getWidth() * 2), (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight());
                            g.drawImage(Assets.panelImage, GameCanvas.screenWidth - Assets.panelImage.getWidth(), (GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight(), 0);
                            TextRenderer.drawText(g, this.dialogTexts[12], (GameCanvas.screenWidth - Assets.panelImage.getWidth()) - GameCanvas.measureText(this.dialogTexts[12]) / 2, ((GameCanvas.screenHeight - 70) - Assets.panelImage.getHeight()) + 11, 16777215);
                            this.game.textBox.drawPage(g, 25, GameCanvas.screenHeight - 62);
                            if (this.game.textBox.isFinished()) {
                                this.counter++;
                                if (this.counter > 20) {
                                    this.counter = 0;
                                    this.subPhase = 5;
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        // subPhase 5 makes sprite 101 visible and sets animation 27 on sprite 100,
                        // once.
                        if (this.subPhase == 5) {
                            int sx = this.spriteGroupB.spawn((short) 101);
                            int warn = this.spriteGroupB.spawn((short) 100);
                            this.spriteGroupB.setVisible(sx, true);
                            this.spriteGroupB.setAnim(warn, 27, 0);
                            this.subPhase = 6;
                            return;
                        }
                        // subPhase 6 checks sprite 100 on every frame. While its kind and level
                        // are both 1, it places a 201 sprite at that position on each such frame
                        // and stays here. Once both exceed 1, it places five 204 sprites, shakes
                        // with 2 and moves on. Any other combination just waits.
                        if (this.subPhase == 6) {
                            int warn = this.spriteGroupB.spawn((short) 100);
                            int sx = this.spriteGroupB.spawn((short) 102);
                            if (this.spriteGroupB.getKind(warn) == 1 && this.spriteGroupB.getLevel(warn) == 1) {
                                this.spriteGroupB.spawnAt(this.spriteGroupB.getX(warn), this.spriteGroupB.getY(warn), (short) 201, (byte) 0, (byte) 0,
                                        this.spriteGroupB.getFlags(warn), "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
                                return;
                            } else if (this.spriteGroupB.getKind(warn) > 1 && this.spriteGroupB.getLevel(warn) > 1) {
                                // Each of the five sprites lands at the far corner of sprite 102's
                                // box (x + width, y + height) plus a random offset. nextInt() %
                                // range lies between -(range - 1) and range - 1 and is passed
                                // through ImageUtil.nonNegative. rangeX and rangeY must be
                                // non-zero, or the remainder throws ArithmeticException. The loop
                                // index is the tenth argument, so the sprites get values 0 to 4.
                                for (int i = 0; i < 5; i++) {
                                    this.spriteGroupB.spawnAt(this.spriteGroupB.getX(sx) + this.spriteGroupB.widthOf(sx) + ImageUtil.nonNegative(GameCanvas.random.nextInt() % this.spriteGroupB.rangeX(sx)),
                                            this.spriteGroupB.getY(sx) + this.spriteGroupB.heightOf(sx) + ImageUtil.nonNegative(GameCanvas.random.nextInt() % this.spriteGroupB.rangeY(sx)),
                                            (short) 204, (byte) 0, (byte) 0, this.spriteGroupB.getFlags(warn), "", (byte) 0, (byte) 0, (byte) i, (short) 0);
                                }
                                this.game.startShake(2);
                                this.subPhase = 7;
                                return;
                            } else {
                                return;
                            }
                        }
                        // After 11 more frames the scene ends at phase 14, with waiting cleared
                        // and counter reset. The default branch covers phase 14, but with waiting
                        // false this switch is not reached again.
                        if (this.subPhase == 7) {
                            this.counter++;
                            if (this.counter > 10) {
                                this.phase = 14;
                                this.waiting = false;
                                this.counter = 0;
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
            // A normal movie frame: the player is drawn centered on the screen and movieFrame
            // advances. Apart from the coloured frames 1 to 9, this is the only place it advances.
            this.flashPlayer.render(g, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2);
            this.movieFrame++;
        }
        // The movie ends when the player reports finished or a skip was requested. Without a skip,
        // one white frame is drawn first, using counter as a one-shot flag (it is 0 after the last
        // scene). The next call then switches to the title.
        if (this.flashPlayer.isFinished() || this.skipRequested) {
            if (!this.skipRequested && this.counter == 0) {
                this.counter++;
                g.setColor(16777215);
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                return;
            }
            this.state = STATE_TITLE;
        }
    }

    /**
     * Shows two lines of menu text (12 and 13), centered and 20 pixels apart around the middle.
     * handleKey under STATE_NEW_GAME confirms on -6 or goes back on -7.
     */
    private void drawNewGameWarning(Graphics g) {
        g.setColor(4266288);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        TextRenderer.drawText(g, this.menuTexts[12], (GameCanvas.screenWidth - GameCanvas.measureText(this.menuTexts[12])) / 2, (GameCanvas.screenHeight / 2) - 20, 16777215);
        TextRenderer.drawText(g, this.menuTexts[13], (GameCanvas.screenWidth - GameCanvas.measureText(this.menuTexts[13])) / 2, GameCanvas.screenHeight / 2, 16777215);
        GameCanvas.drawSoftKeys(g, (byte) 0, (byte) 1, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    private void drawEmptyA(Graphics g) {
    }

    private void drawEmptyC(Graphics g) {
    }

    /**
     * Shows menu text 11 centered, with only the back label. Key -7 returns to the menu.
     */
    private void drawNoSave(Graphics g) {
        g.setColor(4266288);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        TextRenderer.drawText(g, this.menuTexts[11], (GameCanvas.screenWidth - GameCanvas.measureText(this.menuTexts[11])) / 2, GameCanvas.screenHeight / 2, 16777215);
        GameCanvas.drawSoftKeys(g, (byte) -1, (byte) 1, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Routes a key code to the current screen's handler. Keys are compared against Canvas
     * constants such as KEY_NUM4 and LEFT, and against the raw codes -6 and -7. States without a
     * case, including STATE_SELECT, STATE_SCORE, STATE_BLANK and STATE_CREDITS, ignore keys.
     */
    public void handleKey(int keyCode) {
        switch (this.state) {
            // Any key in the logo moves to the next page by resetting the timer and bumping
            // menuIndex. drawLogo loads the page image when it needs it.
            case STATE_LOGO:
                this.frameTick = 0;
                this.menuIndex++;
                this.backgroundImage = null;
                return;
            // Key -6 turns sound on and -7 turns it off. Either then goes to the movie, or to the
            // title if movieEnabled were false; other keys are ignored.
            case STATE_SOUND:
                if (keyCode == -6) {
                    GameCanvas.soundOn = true;
                    this.state = STATE_TITLE;
                    if (this.movieEnabled) {
                        this.state = STATE_MOVIE;
                        return;
                    }
                    return;
                }
                if (keyCode == -7) {
                    GameCanvas.soundOn = false;
                    this.state = STATE_TITLE;
                    if (this.movieEnabled) {
                        this.state = STATE_MOVIE;
                        return;
                    }
                    return;
                }
                return;
            // Any key leaves the title for the main menu. The cursor starts on continue (index 1)
            // when a save exists.
            case STATE_TITLE:
                this.state = STATE_MAIN;
                this.menuIndex = 0;
                if (this.hasSaveData) {
                    this.menuIndex = 1;
                    return;
                }
                return;
            case STATE_MAIN:
                handleMainKey(keyCode);
                return;
            // In settings, key -6 toggles GameCanvas.soundOn and -7 returns to the menu.
            case STATE_SETTINGS:
                if (keyCode == -6) {
                    GameCanvas.soundOn = !GameCanvas.soundOn;
                    return;
                }
                if (keyCode == -7) {
                    this.state = STATE_MAIN;
                    return;
                }
                return;
            case STATE_HELP:
                forwardKey(keyCode);
                return;
            // Up (2) calls nextPage and down (8) calls prevPage on the about box. Key -7 returns
            // and clears the box, so drawAbout refills it next time.
            case STATE_ABOUT:
                if (keyCode != Canvas.KEY_NUM2 && keyCode != Canvas.UP) {
                    if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
                        this.game.hud.aboutBox.prevPage();
                        return;
                    }
                    if (keyCode == -7) {
                        this.state = STATE_MAIN;
                        this.game.hud.aboutBox.clear();
                        return;
                    }
                    return;
                }
                this.game.hud.aboutBox.nextPage();
                return;
            // A select key opens game.platform through the midlet and then exits; -7 returns to
            // the menu.
            case STATE_MORE_GAMES:
                if (keyCode == -6 || keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    this.midlet.openPlatform(this.game.platform);
                    this.midlet.exit();
                    return;
                } else if (keyCode == -7) {
                    this.state = STATE_MAIN;
                    return;
                } else {
                    return;
                }
            // During the movie only -7 has an effect: it sets skipRequested, which drawMovie
            // checks on its next frame.
            case STATE_MOVIE:
                if (keyCode == -7) {
                    this.skipRequested = true;
                    return;
                }
                return;
            case STATE_NO_SAVE:
                if (keyCode == -7) {
                    this.state = STATE_MAIN;
                    return;
                }
                return;
            // Confirming a new game sets Assets.pendingStage to -1 and hud.menuMode to 0, writes
            // save slot 1 through SaveData.save, and starts transition 3. state is left unchanged
            // here.
            case STATE_NEW_GAME:
                if (keyCode == -6) {
                    Assets.pendingStage = -1;
                    this.game.hud.menuMode = 0;
                    SaveData.save((byte) 1);
                    GameCanvas.startTransition((byte) 3);
                    return;
                } else if (keyCode == -7) {
                    this.state = STATE_MAIN;
                    return;
                } else {
                    return;
                }
            case STATE_COPYRIGHT:
                handleCopyrightKey(keyCode);
                return;
            case STATE_PAUSE:
                handleNoticeKey(keyCode);
                return;
            case STATE_RECOMMENDED:
                handleSlideshowKey(keyCode);
                return;
            default:
                return;
        }
    }

    public void noopKey(int keyCode) {
    }

    public void drawCopyright(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        TextRenderer.drawText(g, this.copyrightTexts[0], (GameCanvas.screenWidth - GameCanvas.measureText(this.copyrightTexts[0])) / 2, 10, 16777215);
        if (this.game.textBox.isEmpty()) {
            this.game.textBox.drawText(this.copyrightTexts[1], GameCanvas.screenWidth - 20, ((GameCanvas.screenHeight - 50) / 25) * 25, false, 0, 16777215);
        }
        this.game.textBox.drawPage(g, 10, 30);
        GameCanvas.drawSoftKeys(g, (byte) 0, (byte) 5, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Chooses the starting screen from the static firstLaunch flag, which the first instance
     * clears.
     */
    public GameScreen() {
        if (firstLaunch) {
            this.state = STATE_LOGO;
            firstLaunch = false;
        } else {
            this.state = STATE_MAIN;
        }
    }

    /**
     * Applies the canvas's screen shake, draws the current state, then advances frameTick.
     * STATE_SCORE and STATE_SELECT have no case and draw nothing, but frameTick still advances.
     */
    public void paint(Graphics g) {
        this.game.shakeScreen(g);
        switch (this.state) {
            case STATE_LOGO:
                drawLogo(g);
                break;
            case STATE_SOUND:
                drawSound(g);
                break;
            case STATE_TITLE:
                drawTitle(g);
                break;
            case STATE_MAIN:
                drawMain(g);
                break;
            case STATE_SETTINGS:
                drawSettings(g);
                break;
            case STATE_HELP:
                drawHelp(g);
                break;
            case STATE_ABOUT:
                drawAbout(g);
                break;
            case STATE_MORE_GAMES:
                drawMoreGames(g);
                break;
            case STATE_MOVIE:
                drawMovie(g);
                // The movie's soft key labels are drawn over every movie frame, including the
                // battle scenes and the flash frames.
                GameCanvas.drawSoftKeys(g, (byte) -1, (byte) 4, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                break;
            case STATE_NO_SAVE:
                drawNoSave(g);
                break;
            case STATE_NEW_GAME:
                drawNewGameWarning(g);
                break;
            case STATE_BLANK:
                drawEmptyC(g);
                break;
            case STATE_CREDITS:
                drawEmptyA(g);
                break;
            case STATE_COPYRIGHT:
                drawCopyright(g);
                break;
            case STATE_PAUSE:
                drawEmptyB(g);
                break;
            case STATE_RECOMMENDED:
                drawSlideshow(g);
                break;
        }
        this.frameTick++;
    }

    /**
     * Up (2) and down (8) page through the text. A select key (-6, fire or 5) moves to the sound
     * prompt and clears the text box, and -7 exits.
     */
    public void handleCopyrightKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
            this.game.textBox.nextPage();
            return;
        }
        if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
            this.game.textBox.prevPage();
        } else if (keyCode == -6 || keyCode == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            this.state = STATE_SOUND;
            this.game.textBox.clear();
        } else if (keyCode == -7) {
            this.midlet.exit();
        }
    }
}
