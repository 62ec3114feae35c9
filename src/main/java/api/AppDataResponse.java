/*
 * Holds the lists Gson reads from appdata.json; each starts empty, so a key absent from the
 * document leaves an empty list, not null.
 */
package api;

import newapps.NewApp;

import java.util.ArrayList;

/** The appdata.json document; its keys are these field names. */
public class AppDataResponse {
    private ArrayList<BackgroundItem> backgrounds = new ArrayList<>();
    private ArrayList<StickerItem> stickers = new ArrayList<>();
    private ArrayList<NewApp> newApps = new ArrayList<>();

    public ArrayList<BackgroundItem> getBackgrounds() {
        return backgrounds;
    }

    public ArrayList<StickerItem> getStickers() {
        return stickers;
    }

    public ArrayList<NewApp> getNewApps() {
        return newApps;
    }
}
