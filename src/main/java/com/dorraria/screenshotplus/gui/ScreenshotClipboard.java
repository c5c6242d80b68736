/*
 * Copies the picture in an image file to the desktop clipboard. copyImage decodes the file with
 * ImageIO and gives the result to AWT wrapped in ImageSelection, which offers it only in the image
 * flavor.
 */
package com.dorraria.screenshotplus.gui;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ScreenshotClipboard {

    /** Puts the picture of a PNG or JPEG file on the system clipboard; false where there is no clipboard. */
    public static boolean copyImage(File file) throws IOException {
        // getSystemClipboard throws in a headless JVM, so this returns false before the file is
        // read.
        if (GraphicsEnvironment.isHeadless()) return false;
        BufferedImage image = ImageIO.read(file);
        // ImageIO.read gives null when no installed reader recognises the file, and that is
        // reported as false; a file that cannot be read still throws IOException.
        if (image == null) return false;
        // With a null owner, nothing is told when another program later replaces the clipboard
        // contents.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
        return true;
    }

    private record ImageSelection(Image image) implements Transferable {
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { DataFlavor.imageFlavor };
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.equals(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
            return image;
        }
    }
}
