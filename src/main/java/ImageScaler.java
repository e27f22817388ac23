/*
 * Resizes an image to a given size by nearest-neighbour sampling in two passes: columns are
 * stretched into an intermediate image that keeps the source height, then its rows are stretched
 * into the final image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler {
    // Nearest-neighbour scaling in 16.16 fixed point: columns first, then rows.
    public static Image scaleImage(Image image, int newWidth, int newHeight)
    {
        int width = image.getWidth();
        int height = image.getHeight();
        int widthFixed = width<<16;
        int heightFixed = height<<16;
        // Example: width 100 to newWidth 50 gives stepX = 6553600/50 = 131072 (2.0), and sourceX
        // starts at 65536 (0.5), so columns 0, 1, 2 take source columns 1, 3, 5; newWidth of zero
        // throws ArithmeticException here.
        int stepX = widthFixed/newWidth;
        int sourceX = stepX/2;
        int stepY = heightFixed/newHeight;
        int sourceY = stepY/2;
        int i;
        Graphics g;
        Image scaledx = Image.createImage(newWidth, height);
        g = scaledx.getGraphics();
        for (i=0; i<newWidth; i++)
        {
            // The one-pixel clip leaves only source column sourceX>>16 drawn at column i.
            g.setClip(i,0,1,height);
            g.drawImage(image,i-(sourceX>>16),0, Graphics.LEFT | Graphics.TOP);
            sourceX += stepX;
        }
        Image scaled = Image.createImage(newWidth, newHeight);
        g = scaled.getGraphics();
        for (i=0; i<newHeight; i++)
        {
            g.setClip(0,i,newWidth,1);
            // Shifting the intermediate image up by sourceY>>16 places that source row at row i,
            // the only row the clip lets through.
            g.drawImage(scaledx,0,i-(sourceY>>16), Graphics.LEFT | Graphics.TOP);
            sourceY += stepY;
        }
        return scaled;
    }
}
