/*
 * Turns a FoundDocumentList or a JobId into XML text, returned as a String or wrapped in a
 * buffered Reader. buildStringXMLFormat picks a marshaller by runtime type and writes into a
 * StringWriter. Any failure becomes ObjectException code 3, including an unsupported type. Each
 * document field passes through escapeXml, while the job id is written as a number.
 */
package xerox.copyFinder.engine.objects;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;

import xerox.copyFinder.exceptions.ObjectException;

public class XMLFormatter{
	
	/**
	 * System end lines separator
	 * The value is set differently according to the OS (Unix,
	 * Mac or others)
	 */
	private static final String lineSeparator = System.getProperty("line.separator", "\n");
	/**
	 * XML declaration written first by both marshallers.
	 */
	private static final String encoding="<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	
	
	public XMLFormatter(){
	}
	
	
    /**
     * Builds the whole XML string before wrapping it, so formatting errors are thrown here and
     * never while reading.
     */
    public Reader buildReaderXMLFormat(Object o) throws ObjectException{
    		return new BufferedReader(new StringReader(buildStringXMLFormat(o)));
    }

    public String buildStringXMLFormat(Object o) throws ObjectException{
    		try{
    			String payload=null;
    			StringWriter payloadSW = new StringWriter();
    			if(o instanceof FoundDocumentList){
    				marshallFoundDocumentList(payloadSW,(FoundDocumentList)o);
    				payload = payloadSW.toString();
    				return payload;
    			}else if(o instanceof JobId){
    				marshallJobId(payloadSW,(JobId)o);
    				payload = payloadSW.toString();
    				return payload;
    			}else{
    				throw new ObjectException(3,getClass().getName(),"THIS OBJECT CANNOT BE FORMATTED");
    			}
    		}catch(Exception e){
    			// Also catches the ObjectException thrown just above, so unsupported types and
    			// marshalling failures give the same message; the original exception is not
    			// attached.
    			throw new ObjectException(3,getClass().getName(),"THIS OBJECT CANNOT BE FORMATTED");
    		}
    }
    
    private void marshallFoundDocumentList(Writer writer, FoundDocumentList fdl) throws ObjectException{
    	try{
    		writer.write(encoding);
    		writer.write(lineSeparator);
    		writer.write("<FoundDocumentList>");
    		writer.write(lineSeparator);
    		// Each document becomes one FoundDocument element with six children in fixed order:
    		// Url, Content, Summary, Title, Distance, Type. An empty list gives only the
    		// FoundDocumentList tags.
    		for(int i=0; i<fdl.size();i++){
    			writer.write("<FoundDocument>");
    			writer.write(lineSeparator);
    			writer.write(" <Url>"+escapeXml(fdl.getFoundDocument(i).getURL())+"</Url>");
    			writer.write(lineSeparator);
    			writer.write(" <Content>"+escapeXml(fdl.getFoundDocument(i).getContent())+"</Content>");
    			writer.write(lineSeparator);
    			writer.write(" <Summary>"+escapeXml(fdl.getFoundDocument(i).getSummary())+"</Summary>");
    			writer.write(lineSeparator);
    			writer.write(" <Title>"+escapeXml(fdl.getFoundDocument(i).getTitle())+"</Title>");
    			writer.write(lineSeparator);
    			writer.write("  <Distance>"+escapeXml(fdl.getFoundDocument(i).getDistance())+"</Distance>");
    			writer.write(lineSeparator);
    			writer.write(" <Type>"+escapeXml(fdl.getFoundDocument(i).getType())+"</Type>");
    			writer.write(lineSeparator);
    			writer.write(" </FoundDocument>");
    			writer.write(lineSeparator);
    		}
    		writer.write("</FoundDocumentList>");
    		writer.write(lineSeparator);
    	}catch (IOException io){
			throw new ObjectException(3,"XMLFormatter",io.getMessage());
    	}
    }
    
    /**
     * Writes the declaration and elements with no line separators, so id 7 ends in
     * "<jobId><Id>7</Id></jobId>".
     */
    private void marshallJobId(Writer writer, JobId jobid) throws ObjectException{
    	try{
    		writer.write(encoding);
    		writer.write("<jobId>");
    		writer.write("<Id>"+jobid.intValue()+"</Id>");
    		writer.write("</jobId>");
    	}catch (IOException ioe){
			throw new ObjectException(3,"XMLFormatter",ioe.getMessage());
    	}
    }

    /**
     * Escapes the XML special characters of a value's text form
     */
    private static String escapeXml(Object value){
    	// String.valueOf turns a null field into the text "null" and calls toString on non-String
    	// values such as the distance.
    	String text = String.valueOf(value);
    	StringBuffer escaped = new StringBuffer(text.length());
    	for(int i=0; i<text.length(); i++){
    		char ch = text.charAt(i);
    		switch(ch){
    			// Ampersand is replaced first in each case so an existing entity stays literal:
    			// "a<b & c" becomes "a&lt;b &amp; c".
    			case '&': escaped.append("&amp;"); break;
    			case '<': escaped.append("&lt;"); break;
    			case '>': escaped.append("&gt;"); break;
    			case '"': escaped.append("&quot;"); break;
    			case '\'': escaped.append("&apos;"); break;
    			default: escaped.append(ch);
    		}
    	}
    	return escaped.toString();
    }

     /**
      * Prints the XML for a two-document list whose first entry has double quotes in its URL and a
      * text argument; these come out as &quot;.
      */
     public static void main(String[] args){
     	try{
     		FoundDocument fd1 = new FoundDocument(new URL("http://sadsa\".asdsa.asd"),"as\"das","asdsadsadsad");
     		FoundDocument fd2 = new FoundDocument(new URL("http://zzzzzzz.zzzz.zzz"),"azzzzz","zzzzz");
     		List list = new List();
     		list.add(fd1);
     		list.add(fd2);
     		FoundDocumentList fdl = new FoundDocumentList(list);
     		XMLFormatter xf = new XMLFormatter();
     		System.out.println(xf.buildStringXMLFormat(fdl));
     	}catch(Exception e){
     		e.printStackTrace();
     	}
     }
}
