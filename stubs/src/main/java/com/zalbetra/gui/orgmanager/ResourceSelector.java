/*
 * Stand-in for com.zalbetra.gui.orgmanager.ResourceSelector, part of the zalbetra workflow tools
 * (outside code that no registry serves).
 */
package com.zalbetra.gui.orgmanager;

import com.zalbetra.workflow.interfaces.EngineStore;
import com.zalbetra.workflow.interfaces.Resource;
import com.zalbetra.workflow.interfaces.ResourceManager;
import com.zalbetra.workflow.interfaces.Role;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Lets the user pick a resource, by its id, or a role of the engine held in EngineStore.
 */
public class ResourceSelector extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JTextField resourceField = new JTextField(20);
    private final JComboBox roleBox = new JComboBox();
    private final JLabel label = new JLabel();
    private boolean needsResource = true;
    private Resource selectedResource;
    private Role selectedRole;

    public ResourceSelector(Window owner) {
        super(owner, "Select", ModalityType.APPLICATION_MODAL);
        JPanel centre = new JPanel();
        centre.add(label);
        centre.add(resourceField);
        centre.add(roleBox);
        getContentPane().add(centre, BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                choose();
                dispose();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setNeedsResourceOrRole(true);
    }

    private ResourceManager resourceManager() {
        return EngineStore.getEngine() == null ? null : EngineStore.getEngine().getResourceManager();
    }

    /** True to pick a resource, false to pick a role. */
    public void setNeedsResourceOrRole(boolean resource) {
        needsResource = resource;
        label.setText(resource ? "Resource id" : "Role");
        resourceField.setVisible(resource);
        roleBox.setVisible(!resource);
        roleBox.removeAllItems();
        ResourceManager rm = resourceManager();
        if (!resource && rm != null) {
            List roles = rm.getResource("").getRoles();
            for (int i = 0; i < roles.size(); i++) roleBox.addItem(((Role) roles.get(i)).getFullyQualifiedName());
        }
        pack();
        setLocationRelativeTo(getOwner());
    }

    private void choose() {
        ResourceManager rm = resourceManager();
        if (rm == null) return;
        if (needsResource) {
            String id = resourceField.getText().trim();
            selectedResource = id.length() == 0 ? null : rm.getResource(id);
        } else if (roleBox.getSelectedItem() != null) {
            selectedRole = rm.getRole(roleBox.getSelectedItem().toString());
        }
    }

    public Resource getSelectedResource() {
        return selectedResource;
    }

    public Role getSelectedRole() {
        return selectedRole;
    }
}
