// Stand-in for the GLFW key codes the screens compare against.
package org.lwjgl.glfw;

public final class GLFW {
    public static final int GLFW_KEY_ENTER = 257;
    public static final int GLFW_KEY_ESCAPE = 256;
    public static final int GLFW_KEY_K = 75;
    public static final int GLFW_KEY_KP_ENTER = 335;

    private GLFW() {}
}
