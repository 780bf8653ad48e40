// Stand-in for Minecraft's matrix stack (intermediary class_4587): 2D translate and scale; z is
// only depth and is dropped.
package net.minecraft;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new AffineTransform());
    }

    /**
     * Minecraft's peek gives an entry holding position and normal matrices; this one gives an
     * AffineTransform.
     */
    public AffineTransform peek() {
        return stack.peek();
    }

    public void method_22903() {
        stack.push(new AffineTransform(stack.peek()));
    }

    public void method_22909() {
        stack.pop();
    }

    public void method_46416(float x, float y, float z) {
        stack.peek().translate(x, y);
    }

    public void method_22904(double x, double y, double z) {
        stack.peek().translate(x, y);
    }

    public void method_22905(float x, float y, float z) {
        stack.peek().scale(x, y);
    }
}
