/*
 * Supplies node icons for repository trees. A static block loads the icons once per class load,
 * keyed by MIME type from the install's config/MimeTypes.xml, plus fixed keys for folders, the
 * root and unknown types. getTreeCellRendererComponent first lets the default renderer set the
 * label and icon, then replaces the icon from that map according to the node's user object. If
 * loading failed, iconsLoaded stays false and nodes keep the default icons.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.zalbetra.gui.studio.Studio;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.impl.server.MimeTypesBean;
import com.cymelia.docushare.impl.server.XMLMimeTypesPropertyDatastoreImpl;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;

import java.awt.Component;
import java.io.File;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TreeRenderer extends DefaultTreeCellRenderer {

   static Icon excelIcon;
    static Icon wordIcon;
    static Icon pdfIcon;
    static Icon accessIcon;
    static Icon msbinderIcon;
    static Icon visioIcon;
    static Icon zipIcon;
    static Icon projectIcon;
    static Icon pptIcon;
    static Icon unknownIcon;
    /**
     * Maps MIME type strings, and the keys "unknown", "folder" and "dirhome", to icons; it is
     * filled only by loadIcons.
     */
    private static HashMap iconMap=new HashMap();

    private static boolean iconsLoaded=false;

    static{
        loadIcons();
    }

    public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value,
                        boolean sel,
                        boolean expanded,
                        boolean leaf,
                        int row,
                        boolean hasFocus) {


       super.getTreeCellRendererComponent(
                        tree, value, sel,
                        expanded, leaf, row,
                        hasFocus);
       if (!iconsLoaded)
              return this;

      // Nodes must be DefaultMutableTreeNode instances holding a DSObject or null, or these casts
      // throw ClassCastException.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
      DSObject obj=(DSObject)node.getUserObject();

            if (obj==null) { // Root node
                    setIcon((Icon)iconMap.get("dirhome"));
            }
            else {
                if (obj instanceof DSCollection) {
                    setIcon((Icon)iconMap.get("folder"));
                }
                else if (obj instanceof DSDocument) {
                    DSDocument doc=(DSDocument)obj;
                    try{
                        String contentType=doc.getContentType();
                        contentType = (contentType==null?"unknown":contentType);
                        // A null content type uses the "unknown" entry. A type missing from the
                        // map yields null, and setIcon(null) leaves the node without an icon.
                        setIcon((Icon)iconMap.get(contentType));
                    }
                    catch(DSException ex){
                        ex.printStackTrace();
                    }
                }

            }

       return this;
    }


    private static void loadIcons(){
      // Load the list of image icons
      String filename=System.getProperty("com.cymelia.docushare.install");
      // The file is expected at <install>/config/MimeTypes.xml; when it is absent the method
      // returns and iconsLoaded stays false.
      filename += File.separator;
      filename += "config"+File.separator+"MimeTypes.xml";

      File file=new File(filename);
      if (!file.exists()) {return;}

      XMLMimeTypesPropertyDatastoreImpl store=new XMLMimeTypesPropertyDatastoreImpl();

      try{
          MimeTypesBean bean=store.getMimeTypesBean(filename);
          MimeType[] types=bean.getMimeTypes();

          for (int x=0; x<types.length; x++){
                String image=types[x].getImage();

                // Only the file name after the last slash is kept: "images/pdf.gif" becomes
                // "pdf.gif", which loadIcon then searches for.
                int index=image.lastIndexOf("/");
                if (index>-1) {
                        image=image.substring(index+1, image.length());
                }

                String type=types[x].getType();

                iconMap.put(type, loadIcon(image));
          }

          // These fixed keys are written after the MIME entries, so they replace any MIME type of
          // the same name.
          iconMap.put("unknown", loadIcon("unknown.gif"));
          iconMap.put("folder", loadIcon("folder.gif"));
          iconMap.put("dirhome", loadIcon("dirhome.gif"));

          // The flag is set only once every entry is in place; an exception anywhere above leaves
          // it false.
          iconsLoaded=true;
      }
      catch(Exception ex){
          ex.printStackTrace();
      }
    }

    static ImageIcon loadIcon(String iconName )
    {
       // Lookup order is next to the Studio class, then the classpath root, then the small GUI
       // image folder, and last the name as a file path. A blank name, or an image that failed to
       // load (width 0 or less), yields null.
       if( iconName == null || iconName.trim().length() == 0 )
             return null;
       Class studioClass = Studio.class;
       URL url = studioClass.getResource(iconName);
       if( url==null )
           url = studioClass.getResource("/"+iconName);
       if( url==null )
           url = studioClass.getResource("/com/docushare/gui/small/"+iconName);
       if( url != null )
           return new ImageIcon(url);
       ImageIcon imageicon = new ImageIcon(iconName);
       if( imageicon.getIconWidth() > 0 )
           return imageicon;
       else
           return null;
    }// loadIcon

}// class
