import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler {
    // Nearest-neighbour scaling in 16.16 fixed point: columns first, then rows.
    public static Image scaleImage(Image image, int newwidth, int newheight)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        // Width and height must stay below 32768 so the shift does not overflow, and new sizes
        // must be positive.
        int licznikx = width<<16;
        int licznikxy = height<<16;
        // Source pixels per output pixel in 16.16; scaling 120 to 240 wide gives 0x8000, one half.
        int licznikx2 = licznikx/newwidth;
        // Starting half a step in samples each output pixel's centre.
        int licznik2x = licznikx2/2;
        int licznikx2xy = licznikxy/newheight;
        int licznik2xy = licznikx2xy/2;
        int i;
        Graphics g;
        Image scaledx = Image.createImage(newwidth, height);
        g = scaledx.getGraphics();
        for (i=0; i<newwidth; i++)
        {
            // The one-pixel clip leaves only source column licznik2x>>16 drawn at column i.
            g.setClip(i,0,1,height);
            g.drawImage(image,i-(licznik2x>>16),0, Graphics.LEFT | Graphics.TOP);
            licznik2x += licznikx2;
        }
        Image scaled = Image.createImage(newwidth, newheight);
        g = scaled.getGraphics();
        for (i=0; i<newheight; i++)
        {
            g.setClip(0,i,newwidth,1);
            g.drawImage(scaledx,0,i-(licznik2xy>>16), Graphics.LEFT | Graphics.TOP);
            licznik2xy += licznikx2xy;
        }
        return scaled;
    }
}
