/*
 * Wraps an OpenGL ES texture name together with the texture unit and target it binds to. Passing
 * an id wraps an existing texture as it is. Passing null generates a new name and hands
 * LazyInit.run a setup routine that sets nearest minification, linear magnification and
 * clamp-to-edge wrapping on getTarget(). bind selects the unit and binds the name, unbind clears
 * the binding and resets the active unit, and delete frees the name.
 */
package app.graphics.texture;

import static android.opengl.GLES20.*;

import app.graphics.gl.core.Bindable;
import app.graphics.gl.core.GlUtil;
import app.graphics.gl.core.LazyInit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.Nullable;

/**
 * Simple texture without attached data, basically a wrapper around a texture name (ID).
 */
public final class GlTexture implements Bindable {
    private final int id;
    private final int unit;
    private final int target;

    public GlTexture(int unit, int target, @Nullable Integer id) {
        this(unit, target, id, null, null, null);
    }

    /**
     * Only the public constructor calls this, and it passes null for width, height and format, so
     * the storage allocation in setup is skipped on that path.
     */
    private GlTexture(int unit, int target, Integer id, Integer width, Integer height, Integer format) {
        this.unit = unit;
        this.target = target;

        if (id != null) {
            this.id = id;
        } else {
            int[] textureName = new int[1];
            glGenTextures(1, textureName, 0);
            GlUtil.checkError("glGenTextures");
            this.id = textureName[0];
        }

        if (id == null) {
            // glTexParameter calls act on the texture currently bound to the target, so this
            // texture must be bound when setup runs.
            LazyInit.run(this, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    setup();
                    return Unit.INSTANCE;
                }

                private void setup() {
                    if (width != null && height != null && format != null) {
                        // No data passed, this allocates an empty texture of the size required.
                        glTexImage2D(getTarget(), 0, format, width, height, 0, format, GL_UNSIGNED_BYTE, null);
                    }
                    glTexParameterf(getTarget(), GL_TEXTURE_MIN_FILTER, GL_NEAREST);
                    glTexParameterf(getTarget(), GL_TEXTURE_MAG_FILTER, GL_LINEAR);
                    glTexParameteri(getTarget(), GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
                    glTexParameteri(getTarget(), GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
                    GlUtil.checkError("glTexParameter");
                }
            });
        }
    }

    public final int getId() {
        return id;
    }

    public final int getTarget() {
        return target;
    }

    @Override
    public void unbind() {
        // The binding is cleared before switching back to GL_TEXTURE0 because the binding to clear
        // is the one on the unit that bind() made active.
        glBindTexture(target, 0);
        glActiveTexture(GL_TEXTURE0);
        GlUtil.checkError("unbind");
    }

    @Override
    public void bind() {
        // unit goes straight to glActiveTexture, so it must be a GL_TEXTUREi constant, not a plain
        // index.
        glActiveTexture(unit);
        glBindTexture(target, id);
        GlUtil.checkError("bind");
    }

    public final void delete() {
        glDeleteTextures(1, new int[]{id}, 0);
    }
}
