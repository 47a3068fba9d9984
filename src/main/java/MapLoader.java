import javax.microedition.lcdui.Image;

// Worker thread that loads the map images, from resources (mode 0) or over the network (mode 1)
final public class MapLoader extends Thread
{
    int mode;
    String place; // the place to look up, for mode == 1

    RapidAction app;

    PaletteImage map;

    MapRequest request;
    StaticMapLoader tile, hybridTile; // Temporary tiles, released after loading

    boolean done; // flag indicating that loading has finished

    public MapLoader(RapidAction app, int mode, String place)
    {
        this.app = app;
        this.mode = mode;
        this.place = place;
        done = false;
    }

    /**
     * Runs the whole load on this thread. Every failure path reloads the menu images released
     * below and switches the menu to screen 30, so the menu can be drawn again.
     */
    public final void run()
    {
        // Menu images are freed before any map image is created, so both sets are never held at
        // once.
        app.menu.releaseImages();
        switch (mode)
        {
            case 0: // inbuilt map
                try
                {
                    map = PaletteImage.fromResource("/staticmap.png");
                    // Recolor the map's palette entries to red
                    map.replaceColor(0xfef973, 0xff0000);
                    map.replaceColor(0xfef972, 0xff0000);
                    map.replaceColor(0xf1be23, 0xff0000);
                    map.replaceColor(0xf2bf24, 0xff0000);
                    map.replaceColor(0xfffa73, 0xff0000);
                    map.tint(0xff0000, 75, 0);
                    app.game.levelMap = map.getImage();
                    // Drops the palette image once levelMap holds the result, so it can be
                    // collected before the background image is loaded.
                    map = null;
                    app.game.backgroundImage = Image.createImage("/staticmap1.png");
                    // Game images load and the game resets only after both levelMap and
                    // backgroundImage are assigned.
                    app.game.loadImages();
                    app.game.resetGame();
                }
                catch (Exception ex) {app.menu.loadImages(); app.menu.screen = 30;}
                break;
            case 1: // network map
                // Each failed step below clears the loader objects created so far before
                // returning.
                request = new MapRequest(place);
                // if error retrieving request, bail out
                if (request.error != null)
                {
                    request = null;
                    app.menu.loadImages();
                    app.menu.screen = 30;
                    return;
                }

                // load the first image, if that succeeds we can go ahead to the rest
                tile = new StaticMapLoader(request.latitude, request.longitude, "mobile");
                // check if there are errors
                if (tile.error != null)
                {
                    tile = null;
                    request = null;
                    app.menu.loadImages();
                    app.menu.screen = 30;
                    return;
                }
                try
                {
                    // Reads the class-wide static field, not a field of the tile instance.
                    map = PaletteImage.fromBytes(StaticMapLoader.imageBytes);
                }
                catch (Exception ex) // truncated, or not a palette image
                {
                    tile = null;
                    request = null;
                    app.menu.loadImages();
                    app.menu.screen = 30;
                    return;
                }
                // Recolor the map's palette entries to red
                map.replaceColor(0xfef973, 0xff0000);
                map.replaceColor(0xfef972, 0xff0000);
                map.replaceColor(0xf1be23, 0xff0000);
                map.replaceColor(0xf2bf24, 0xff0000);
                map.replaceColor(0xfffa73, 0xff0000);
                map.tint(0xff0000, 75, 0);
                app.game.levelMap = map.getImage();
                map = null;
                // now load the hybrid map image
                hybridTile = new StaticMapLoader(request.latitude, request.longitude, "hybrid", 0);
                // Error checking
                if (hybridTile.error != null)
                {
                    hybridTile = null;
                    tile = null;
                    request = null;
                    app.menu.loadImages();
                    app.menu.screen = 30;
                    return;
                }
                // Also taken from the static field, not from hybridTile.
                app.game.backgroundImage = StaticMapLoader.mapImage;

                // Clean up loading objects
                tile = null;
                hybridTile = null;
                request = null;

                app.game.loadImages();
                app.game.resetGame();
                break;
        }
        // Mode 0 reaches this even after its catch. Mode 1 failures return earlier and leave done
        // false.
        done = true;
    }
}
