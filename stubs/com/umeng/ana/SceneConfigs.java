/**
 * Stand-in for the maker's scene engine (not served): the scene configuration sent by the server.
 */
package com.umeng.ana;

import java.util.ArrayList;
import java.util.List;

public class SceneConfigs {
    public int version;
    public List<String> scenes;

    public void copy(SceneConfigs other) {
        if (other == null) {
            return;
        }
        version = other.version;
        scenes = other.scenes == null ? null : new ArrayList<>(other.scenes);
    }
}
