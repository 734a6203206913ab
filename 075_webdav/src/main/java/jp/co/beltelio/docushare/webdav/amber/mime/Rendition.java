/*
 * Gathers a rendition's named parameters, its file content elements in the order they are added,
 * and a type string, then returns the files as a DSContentElement array.
 */
package jp.co.beltelio.docushare.webdav.amber.mime;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.FileContentElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the parameters, file contents and type of a rendition.
 */
public class Rendition {

  /**
   * Keyed by parameter name; adding the same name again replaces its earlier value.
   */
  private Map paramMap;
  private ArrayList files;
  private String renditionType;

  public Rendition() {
    this.paramMap = new HashMap();
    this.files = new ArrayList();
    // The type starts as an empty string, not null.
    this.renditionType = "";
  }

  /**
   * parameterの指定
   * @param name String
   * @param value Object
   */
  public void addParmeter(String name, Object value) {
    this.paramMap.put(name, value);
  }

  /**
   * FileContentElementを追加する
   * @param fce FileContentElement
   */
  public void addFileContentElement(FileContentElement fce) {
    this.files.add(fce);
  }

  public void setRenditionType(String renditionType) {
    this.renditionType = renditionType;
  }

  public String getRenditionType() {
    return this.renditionType;
  }

  /**
   * FileContentElementのリストをDSContentElementの配列にして返す。
   * @return DSContentElement[]
   */
  public DSContentElement[] getContents() {
    // The array is sized to the file count, so with no files an empty array is returned; its slots
    // follow the order the files were added.
    DSContentElement[] elements = new DSContentElement[files.size()];
    for (int i = 0; i < files.size(); i++) {
      elements[i] = (FileContentElement) files.get(i);
    }
    return elements;
  }
}
