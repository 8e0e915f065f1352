/*
 * Turns the pending GL error flag into an exception, so a caller can check after a GL call and
 * stop at the first failure.
 */
package app.graphics.gl.core;

import android.opengl.GLES20;

public final class GlUtil {

    private GlUtil() {
    }

    //Throws when the last GL call left an error, naming the operation
    public static void checkError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // Example: error 0x500 after op "draw" throws "draw: glError 0x500".
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
