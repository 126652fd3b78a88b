import javax.microedition.lcdui.Image;

public class Assets {

    // The name plate behind a speaker's name.
    public static Image panelImage = ImageUtil.loadImage("panel");
    // The stage a game starts at: -1 the first.
    public static byte pendingStage = -1;
}
