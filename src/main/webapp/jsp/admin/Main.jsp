<%@ page extends="com.cymelia.docushare.amber.pages.admin.AdministrationMenu" contentType="text/html; charset=UTF-8" %>
<%@ page import="org.jdom.Element, org.jdom.input.SAXBuilder, java.io.StringReader, java.util.List" %>
<%!
    /** The menu nodes under parent, in the order of their Position, each with its children. */
    private void writeMenu(List nodes, String parent, javax.servlet.jsp.JspWriter out) throws java.io.IOException {
        java.util.ArrayList<Element> children = new java.util.ArrayList<Element>();
        for (Object o : nodes) {
            if (parent.equals(((Element) o).getChildText("Parent"))) {
                children.add((Element) o);
            }
        }
        children.sort(java.util.Comparator.comparingInt(e -> Integer.parseInt(e.getChildText("Position"))));
        if (children.isEmpty()) {
            return;
        }
        out.println("<ul>");
        for (Element node : children) {
            String text = getMessage(node.getChildText("TextKey"));
            out.print("<li><a href=\"" + parseToEntity(node.getChildText("Link")) + "\">"
                      + parseToEntity(text == null ? node.getChildText("TextKey") : text) + "</a>");
            writeMenu(nodes, node.getChildText("Id"), out);
            out.println("</li>");
        }
        out.println("</ul>");
    }
%>
<html>
<head><title>Administration</title></head>
<body>
<% if (mMenuXML != null) { writeMenu(new SAXBuilder().build(new StringReader(mMenuXML)).getRootElement().getChildren("MenuNode"), "null", out); } %>
</body>
</html>
