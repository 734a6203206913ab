/*
 * Shows a tree of TreeNodes, linked as parent, first-child and next-sibling chains, on an AWT
 * Canvas and turns mouse presses into toggling or selection. The tree is built from indented text
 * lines by setTreeStructure, or node by node by insert; both set the links and the depth and then
 * ask for a repaint. paint walks the chains from rootNode, collects the rows to show into
 * visibleNodes and draws row n at n times rowHeight. handleClick and drawNodeText map pixel rows
 * back to nodes through that same list, so they depend on the last paint. The selection is held in
 * selectedNode and announced to the listeners kept in an AWTEventMulticaster.
 */
package com.cymelia.docushare.amber.pages.view;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * An AWT component that shows a tree of TreeNodes: one row a visible node, indented by depth,
 * with a box to expand or collapse the nodes that have children. A click on the box toggles the
 * node; a click on the text selects it and tells the item listeners (ItemEvent.SELECTED).
 *
 * @see com.cymelia.docushare.amber.pages.view.TreeNode
 * @see com.cymelia.docushare.amber.pages.view.CondensedSearchPanel
 */
public class TreeView extends Canvas implements ItemSelectable {

    /** insert: as the last child of the relative node. */
    public static final int CHILD = 0;
    /** insert: as the sibling right after the relative node. */
    public static final int NEXT = 1;
    /** insert: as the last sibling of the relative node. */
    public static final int LAST = 2;

    /**
     * Horizontal pixels per depth level.
     */
    private static final int INDENT = 16;
    /**
     * Side of the expand box in pixels; it is also the lower bound of the text part of a row
     * height.
     */
    private static final int BOX = 8;

    /**
     * collect follows the sibling chain from this node, so nodes inserted as NEXT or LAST of the
     * root are drawn as further top-level rows.
     */
    TreeNode rootNode = null;
    TreeNode selectedNode = null;

    /**
     * Transient, so the listener chain is not serialized with the component.
     */
    private transient ItemListener itemListener = null;

    /** the nodes shown, in row order (rebuilt by redraw) */
    private List visibleNodes = new ArrayList();

    public TreeView() {
        setBackground(Color.white);
        // Reacts on press rather than on click, so a press is handled even if the mouse then
        // moves.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                handleClick(e.getX(), e.getY());
            }
        });
    }

    // ------------------------------------------------------------------
    // Structure
    // ------------------------------------------------------------------

    /**
     * Builds the tree from lines, one node a line; the number of leading blanks of a line is
     * the depth of its node (the first line is the root).
     */
    public void setTreeStructure(String[] lines) {
        // The old tree and its selection are discarded before parsing.
        rootNode = null;
        selectedNode = null;
        // Entry d holds the last node read at depth d, so a line of depth d gets entry d-1 as
        // parent.
        List lastAtDepth = new ArrayList();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int depth = 0;
            // Only spaces count toward depth; a tab is kept as part of the text.
            while (depth < line.length() && line.charAt(depth) == ' ') {
                depth++;
            }
            TreeNode node = new TreeNode(line.substring(depth), this);
            if (rootNode == null) {
                rootNode = node;
                node.setDepth(0);
                lastAtDepth.add(node);
                continue;
            }
            // Depth is clamped: for lines "A", " B", "   C", " D", C has 3 spaces but the list
            // holds [A,B], so it becomes depth 2 under B; D then attaches under A. A later line
            // with no blanks becomes a child of the root, not a second root.
            depth = Math.max(1, Math.min(depth, lastAtDepth.size()));
            insert(node, (TreeNode) lastAtDepth.get(depth - 1), CHILD);
            // Deeper entries are cut off so later lines cannot attach to nodes of a branch already
            // closed.
            while (lastAtDepth.size() > depth) {
                lastAtDepth.remove(lastAtDepth.size() - 1);
            }
            lastAtDepth.add(node);
        }
        triggerRedraw();
    }

    public TreeNode getRootNode() {
        return rootNode;
    }

    /**
     * Puts node into the tree relative to relativeNode (CHILD, NEXT or LAST).
     */
    public void insert(TreeNode node, TreeNode relativeNode, int position) {
        node.treeView = this;
        // A null relative node makes node the new root; the previous tree is no longer reached
        // from rootNode.
        if (relativeNode == null) {
            rootNode = node;
            node.setDepth(0);
            triggerRedraw();
            return;
        }
        if (position == CHILD) {
            node.parent = relativeNode;
            if (relativeNode.child == null) {
                relativeNode.child = node;
            } else {
                // New children are appended at the end of the child chain.
                lastSibling(relativeNode.child).sibling = node;
            }
            relativeNode.numberOfChildren++;
        } else {
            // For NEXT and LAST the parent comes from the relative node; at top level it is null,
            // so no count is raised and depth becomes 0.
            TreeNode parent = relativeNode.parent;
            TreeNode after = (position == NEXT) ? relativeNode : lastSibling(relativeNode);
            node.parent = parent;
            node.sibling = after.sibling;
            after.sibling = node;
            if (parent != null) {
                parent.numberOfChildren++;
            }
        }
        node.setDepth(node.parent == null ? 0 : node.parent.getDepth() + 1);
        triggerRedraw();
    }

    /**
     * Walks the whole sibling chain, so each append costs time linear in the number of siblings.
     */
    private static TreeNode lastSibling(TreeNode node) {
        while (node.sibling != null) {
            node = node.sibling;
        }
        return node;
    }

    public TreeNode getSelectedNode() {
        return selectedNode;
    }

    // ------------------------------------------------------------------
    // Drawing
    // ------------------------------------------------------------------

    /**
     * The tree changed: it is drawn again.
     */
    public void triggerRedraw() {
        // repaint only queues a request; update and paint run later on the AWT event thread.
        repaint();
    }

    /**
     * With now true the tree is drawn at once on the calling thread.
     */
    public void repaint(boolean now) {
        if (now) {
            redraw();
        } else {
            repaint();
        }
    }

    /**
     * Draws the tree at once.
     */
    public void redraw() {
        // getGraphics returns null while the component is not displayable; then nothing is drawn.
        Graphics g = getGraphics();
        if (g != null) {
            try {
                paint(g);
            } finally {
                // A Graphics obtained from getGraphics must be disposed by the caller.
                g.dispose();
            }
        }
    }

    /**
     * The default clear is skipped because paint fills the background itself.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Dimension size = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, size.width, size.height);
        // visibleNodes is rebuilt on every paint and is what clicks and drawNodeText look rows up
        // in.
        visibleNodes.clear();
        collect(rootNode);
        for (int row = 0; row < visibleNodes.size(); row++) {
            drawNode(g, (TreeNode) visibleNodes.get(row), row);
        }
    }

    /**
     * Width is fixed at 200; at least one row keeps an empty tree from getting zero height.
     */
    public Dimension getPreferredSize() {
        visibleNodes.clear();
        collect(rootNode);
        int rows = Math.max(1, visibleNodes.size());
        return new Dimension(200, rows * rowHeight());
    }

    /**
     * Draws the text of node again, in the row where it is shown; selected draws it highlighted
     * unless plain.
     */
    public void drawNodeText(TreeNode node, int yOffset, boolean selected, boolean plain) {
        // The row comes from the last paint; a node not shown gives -1 and nothing is drawn.
        int row = visibleNodes.indexOf(node);
        Graphics g = getGraphics();
        if (node == null || row < 0 || g == null) {
            return;
        }
        try {
            drawText(g, node, row, yOffset, selected && !plain);
        } finally {
            g.dispose();
        }
    }

    private void collect(TreeNode node) {
        for (TreeNode n = node; n != null; n = n.sibling) {
            // A hidden node is skipped together with its whole subtree, and a collapsed node's
            // children are never visited.
            if (n.isHidden()) {
                continue;
            }
            visibleNodes.add(n);
            if (n.isExpanded()) {
                collect(n.child);
            }
        }
    }

    private int rowHeight() {
        FontMetrics fm = (getFont() != null) ? getFontMetrics(getFont()) : null;
        // Example: a font of height 15 gives max(15, 8) + 4 = 19 pixels; with no font 18 is used.
        return (fm == null) ? 18 : Math.max(fm.getHeight(), BOX) + 4;
    }

    private int indent(TreeNode node) {
        // Depth 2 gives 4 + 2 * 16 = 36 pixels; a negative depth counts as 0.
        return 4 + Math.max(node.getDepth(), 0) * INDENT;
    }

    private void drawNode(Graphics g, TreeNode node, int row) {
        int h = rowHeight();
        int x = indent(node);
        int y = row * h;
        g.setColor(Color.black);
        // The box is drawn only when the node is expandable and has a visible child; the bar
        // across is always drawn, and a collapsed node adds the upright bar to make a plus.
        if (node.isExpandable() && node.isAChildVisible()) {
            // Centres the box in the row: with h = 19 it starts 5 pixels below the row top.
            int by = y + (h - BOX) / 2;
            g.drawRect(x, by, BOX, BOX);
            g.drawLine(x + 2, by + BOX / 2, x + BOX - 2, by + BOX / 2);
            if (!node.isExpanded()) {
                g.drawLine(x + BOX / 2, by + 2, x + BOX / 2, by + BOX - 2);
            }
        }
        drawText(g, node, row, 0, node == selectedNode);
    }

    private void drawText(Graphics g, TreeNode node, int row, int yOffset, boolean highlighted) {
        int h = rowHeight();
        // Text starts after the box and a 4-pixel gap: at depth 0 that is x = 4 + 8 + 4 = 16.
        int x = indent(node) + BOX + 4;
        int y = row * h + yOffset;
        Image image = node.getImage();
        if (image != null) {
            // The image is scaled to a square of h - 4 pixels, and the text moves right by one row
            // height.
            g.drawImage(image, x, y + 2, h - 4, h - 4, this);
            x += h;
        }
        String text = (node.getText() == null) ? "" : node.getText();
        FontMetrics fm = g.getFontMetrics();
        int width = fm.stringWidth(text) + 4;
        g.setColor(highlighted ? Color.blue : getBackground());
        // The rectangle is filled even when not highlighted, so redrawing a deselected node clears
        // its old blue.
        g.fillRect(x - 2, y + 1, width, h - 2);
        g.setColor(highlighted ? Color.white : (node.isEnabled() ? Color.black : Color.gray));
        // Places the baseline so the text is centred vertically in the row.
        g.drawString(text, x, y + (h + fm.getAscent() - fm.getDescent()) / 2);
    }

    // ------------------------------------------------------------------
    // Events
    // ------------------------------------------------------------------

    private void handleClick(int x, int y) {
        int row = y / rowHeight();
        if (row < 0 || row >= visibleNodes.size()) {
            return;
        }
        TreeNode node = (TreeNode) visibleNodes.get(row);
        int boxX = indent(node);
        // The box area spans BOX + 2 pixels from the indent over the row's full height; toggling
        // is tested before isEnabled, so disabled nodes can still be expanded.
        if (x >= boxX && x <= boxX + BOX + 2) {
            node.toggle();
            redraw();
            return;
        }
        if (!node.isEnabled()) {
            return;
        }
        // A press anywhere else in the row, including left of the box or past the text, selects
        // the node.
        selectedNode = node;
        redraw();
        // The field is read once, so a concurrent synchronized add or remove cannot change the
        // listener during the call.
        ItemListener listener = itemListener;
        if (listener != null) {
            listener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, node, ItemEvent.SELECTED));
        }
    }

    public Object[] getSelectedObjects() {
        // A new one-element array is returned on each call; null when nothing is selected.
        return (selectedNode == null) ? null : new Object[] {selectedNode};
    }

    public synchronized void addItemListener(ItemListener l) {
        // AWTEventMulticaster chains listeners; a listener added twice is called twice.
        itemListener = AWTEventMulticaster.add(itemListener, l);
    }

    public synchronized void removeItemListener(ItemListener l) {
        itemListener = AWTEventMulticaster.remove(itemListener, l);
    }
}
