/*
 * Checks that GlTexture gets a texture name, sets its parameters while that texture is bound, and
 * switches the unit it was given on bind and unbind. GlState replaces GLES20's static calls so no
 * GL device is needed. It tracks the active unit, which texture each unit holds, and which texture
 * each parameter call acted on.
 */
package app.graphics.texture;

import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GlTextureTest.GlState.class)
public class GlTextureTest {

    /** A GL context with no device: keeps the active unit, each unit's bound texture and what got configured. */
    @Implements(GLES20.class)
    public static class GlState {
        /**
         * Every glGenTextures call hands back this one name, so the test can look for it.
         */
        static final int NEW_ID = 7;
        static int activeUnit = GLES20.GL_TEXTURE0;
        static final Map<Integer, Integer> bound = new HashMap<>();
        static final List<Integer> configured = new ArrayList<>();

        @Implementation
        protected static void glGenTextures(int n, int[] textures, int offset) {
            // Writes a single name at offset, whatever n asks for.
            textures[offset] = NEW_ID;
        }

        @Implementation
        protected static void glActiveTexture(int texture) {
            activeUnit = texture;
        }

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            // The target is ignored and the binding is kept per unit, so binding 0 records an
            // unbind on the active unit.
            bound.put(activeUnit, texture);
        }

        @Implementation
        protected static void glTexParameterf(int target, int pname, float param) {
            // Records the texture bound on the active unit at the time of the call; a parameter
            // set with nothing bound there would add null.
            configured.add(bound.get(activeUnit));
        }

        @Implementation
        protected static void glTexParameteri(int target, int pname, int param) {
            configured.add(bound.get(activeUnit));
        }
    }

    @Test
    public void newTextureIsSetUpWhileBoundThenBindsAndUnbindsOnItsUnit() {
        GlTexture texture = new GlTexture(GLES20.GL_TEXTURE1, GLES20.GL_TEXTURE_2D, null);

        assertEquals(GlState.NEW_ID, texture.getId());
        // Four parameter calls, each made while the new texture was bound.
        assertEquals(List.of(GlState.NEW_ID, GlState.NEW_ID, GlState.NEW_ID, GlState.NEW_ID), GlState.configured);
        // Set-up ends by binding 0 on TEXTURE1, so construction leaves that unit empty.
        assertEquals(0, (int) GlState.bound.get(GLES20.GL_TEXTURE1));

        texture.bind();
        assertEquals(GLES20.GL_TEXTURE1, GlState.activeUnit);
        assertEquals(GlState.NEW_ID, (int) GlState.bound.get(GLES20.GL_TEXTURE1));

        texture.unbind();
        assertEquals(0, (int) GlState.bound.get(GLES20.GL_TEXTURE1));
        // unbind also makes TEXTURE0 the active unit again.
        assertEquals(GLES20.GL_TEXTURE0, GlState.activeUnit);
    }
}
