/*
 * Stand-in for aspose.pdf.Sections, part of the document-conversion library Aspose.Pdf (outside
 * code that no registry serves).
 */
package aspose.pdf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The sections of a Pdf, in order.
 */
public class Sections implements Iterable<Section> {

    private final List<Section> sections = new ArrayList<Section>();

    Sections() {
    }

    /**
     * Adds a new, empty section at the end and returns it.
     */
    public Section add() {
        Section section = new Section();
        sections.add(section);
        return section;
    }

    @Override
    public Iterator<Section> iterator() {
        return sections.iterator();
    }
}
