/*
 * Turns a FoundDocumentList into text in two layouts: a verbose block per document, and a compact
 * tab-separated listing. Both walk the list by index through getFoundDocument. Both map each
 * document's numeric type to a label through the FoundDocument.typeString array, so every type
 * value must be a valid index into that array. The list is kept by reference and read only when a
 * method is called, so changes made after construction show up in the output.
 */
package xerox.copyFinder.engine.objects;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * To format the result in a string ... this is only for test, feel free to replace this ... 
 *
 */

public class ResultFormatter {

    private FoundDocumentList foundDocumentList ;
    
    public ResultFormatter(FoundDocumentList foundDocument){
        this.foundDocumentList = foundDocument;
    }
    
    /**
     * Builds one block per document, each opened by a dashed line; an empty list yields an empty
     * string.
     */
    public String toString(){
        int numberOfFoundDocument = foundDocumentList.size();
        StringBuffer result = new StringBuffer() ;
        
        for(int i=0;i<numberOfFoundDocument;i++) {
            FoundDocument foundDocument = foundDocumentList.getFoundDocument(i);
            URL url = foundDocument.getURL() ;
            String title = foundDocument.getTitle() ;
            String summary = foundDocument.getSummary() ;
            int index = foundDocument.getType() ;
            String type = FoundDocument.typeString[index] ;
            float distance = foundDocument.getDistance() ;
            float reliability = foundDocument.getReliability();
            String category = foundDocument.getCategory();
            result.append("---------------------------\n");
            result.append(new StringBuffer("Found Document url is : ").append(url).append("\n").toString()) ;
            // Title and summary lines are left out when the value is null or empty. Url, type,
            // distance, reliability and category are always written, so a null url or category
            // prints as null.
            if (title != null && !title.equals("")) {
                result.append(new StringBuffer("Title is : ").append(title).append("\n").toString());
            }
            if (summary != null && !summary.equals("")) {
                result.append(new StringBuffer("Summary is : ").append(summary).append("\n").toString());
            }
            result.append(new StringBuffer("Found as : ").append(type).append("\n").toString()) ;
            result.append(new StringBuffer("Distance is : ").append(distance).append("\n").toString()) ;
            result.append(new StringBuffer("Reliability is : ").append(reliability).append("\n").toString());
            result.append(new StringBuffer("Category is : ").append(category).append("\n").toString());
            Hashtable services = foundDocument.getServices() ;
            // Services come out in the Hashtable's key enumeration order, which is not sorted. A
            // service whose content is null or empty gets no line.
            Enumeration enumeration = services.keys() ;
            while(enumeration.hasMoreElements()) {
                String serviceName = (String)enumeration.nextElement() ;
                String serviceResult =  foundDocument.getServiceContent(serviceName) ;
                if (serviceResult != null && !serviceResult.equals("")) {
                    result.append(new StringBuffer("results of ").append(serviceName).append(" service :\n").append(serviceResult).append("\n").toString());
                }
            }
        }
        return result.toString() ;
    }
    
    /**
     * Writes a count line, then one row per document holding url, quoted type and distance
     * separated by tabs. For two documents the result is "2\n", then the two rows joined by one
     * newline, then a final newline; for none it is just "0\n".
     */
    public String toStringTestScalability(){
        int numberOfFoundDocument = foundDocumentList.size();
        StringBuffer result = new StringBuffer() ;
        result.append(new StringBuffer().append(numberOfFoundDocument).append("\n").toString());
        
        for(int i=0;i<numberOfFoundDocument;i++) {
            FoundDocument foundDocument = foundDocumentList.getFoundDocument(i);
            URL url = foundDocument.getURL() ;
            String title = foundDocument.getTitle() ;
            String summary = foundDocument.getSummary() ;
            int index = foundDocument.getType() ;
            String type = FoundDocument.typeString[index] ;
            float distance = foundDocument.getDistance() ;
            result.append(new StringBuffer()
            .append(url).append("\t")
            .append("\"").append(type).append("\"")
            .append("\t").append(distance).toString());
            // The newline goes only between rows, and the check below adds the closing one, so the
            // last row is ended exactly once.
            if (i!=(numberOfFoundDocument-1)){
                result.append("\n");
            }
        }
        if (numberOfFoundDocument!=0){
            result.append("\n");
        }
        return result.toString() ;
    }
}
