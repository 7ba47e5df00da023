// Stand-in for the forked scene-graph renderer's NodeParent (the renderer can't be had): holds child nodes.
package com.google.are.sceneform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NodeParent {
    private final ArrayList<Node> children = new ArrayList<>();

    public final List<Node> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public final void addChild(Node child) {
        child.setParent(this);
    }

    /** A node that is not a child is ignored. */
    public final void removeChild(Node child) {
        if (children.contains(child)) {
            child.setParent(null);
        }
    }

    final void attach(Node child) {
        children.add(child);
    }

    final void detach(Node child) {
        children.remove(child);
    }
}
