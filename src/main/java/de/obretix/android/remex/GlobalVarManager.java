/*
 * Process-wide store reached through getInstance. One map holds arbitrary values by string key. A
 * second map caches decoded cover bitmaps under artist followed by album; Main fills it and Gui
 * and Playlist read it. A standalone byte hash is also offered.
 */
package de.obretix.android.remex;

import android.graphics.Bitmap;

import java.util.HashMap;

public class GlobalVarManager {
    private static GlobalVarManager _self = null;
    private final HashMap<String, Object> valuemap;
    private final HashMap<String, Bitmap> covers;
    
    
    public GlobalVarManager() {
        valuemap = new HashMap<String, Object>();
        covers = new HashMap<String, Bitmap>();
    }
    
    
    /**
     * The first call creates the shared instance, and every later call returns that same object.
     */
    public static GlobalVarManager getInstance() {
        if(_self == null) {
            _self = new GlobalVarManager();
        }
        return _self;
    }
    
    
    public void put(final String key, final Object value) {
        valuemap.put(key, value);
    }
    
    
    public Object get(final String key) {
        // An absent key yields null rather than throwing.
        return valuemap.containsKey(key) ? valuemap.get(key) : null;
    }
    
    
    public void addCover(final String key, final Bitmap cover) {
        covers.put(key, cover);
    }
    
    
    public Bitmap getCover(final String key) {
        return covers.get(key);
    }
    
    
    public boolean hasCover(final String key) {
        return covers.containsKey(key);
    }
    
    
    /**
     * ELF-style hash: each byte is added after a 4-bit left shift, and bits reaching the top
     * nibble are folded back down and then cleared. For bytes {1, 2} the hash goes 1, then 16 + 2
     * = 18.
     */
    public long ELFHash(byte[] barray){
        long hash = 0;
        long x = 0;
        for (byte c : barray){
            hash = (hash << 4) + c;
            if((x = hash & 0xF0000000L) != 0){
                hash ^= (x >> 24);
            }
            hash &= ~x;
        }
        return hash;
    }
    
}
