package com.cymelia.elf.kolvir.dbc.impl;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class sparqlGen {

    class Triple {
        public String subject;
        public String predicate;
        public String object;
        public boolean symbolAppearsAsSubject;
        public String expressionType;

        public Triple(String subject, String predicate, String object, boolean symbolAppearsAsSubject, String expressionType) {
            this.subject = subject;
            this.predicate = predicate;
            this.object = object;
            this.symbolAppearsAsSubject = symbolAppearsAsSubject;
            this.expressionType = expressionType;
        }
    }

    class Constraint {
        public String constraintPattern;
        public String predicateValue;
        public String value;
        public boolean star;
        public AliasDef constraintAlias;

        public Constraint(String constraintPattern, String predicateValue, String value, boolean star) {
            this.constraintPattern = constraintPattern;
            this.predicateValue = predicateValue;
            this.value = value;
            this.star = star;
        }

        public void setConstraintAlias(AliasDef constraintAlias) {
            this.constraintAlias = constraintAlias;
        }
    }

    private HashMap<String, SymbolTableEntry> symbolTable;
    private SymbolTableEntry rootHit;
    private Map<String, KVClass> classes;
    Map <String,KVMixin> mixins;

    /**
     * Every entry starts with all known classes, and later constraints only intersect this set, so
     * it can shrink but never grow.
     */
    private void assignClassesToSymbols() throws KVException {
        for (String className: classes.keySet()) {
            for (SymbolTableEntry s: symbolTable.values()) {
                s.addPossibleClass(className);
            }
        }

        // Next, let's start at the aliases associated with variables and work our way backwards
        HashSet<SymbolTableEntry> classAssignmentComplete = new HashSet<>();
        // Iteration order does not matter, since assignClassesToSymbol resolves ancestors first
        // and skips entries already completed.
        for (SymbolTableEntry s: symbolTable.values()) {
            assignClassesToSymbol(s, classAssignmentComplete);
        }
    }

    private void assignClassesToSymbol(SymbolTableEntry s, HashSet<SymbolTableEntry> classAssignmentComplete) throws KVException {
        // The completed set stops repeat work when several children share an ancestor; an entry is
        // only marked done at the very end, so a cycle through pathsToMe would recurse without
        // end.
        if (classAssignmentComplete.contains(s)) return;

        // Entries without a defining alias get no class assignment
        if (s.definingAlias == null) return;

        // First, recurse up the tree to make sure that our "ancestors" have been assigned
        for (String p: s.pathsToMe.keySet()) {
            // Parents are narrowed before this entry, so each ancestor's possible classes are
            // final before any child is processed.
            for (SymbolTableEntry sParent: s.pathsToMe.get(p)) {
                assignClassesToSymbol(sParent, classAssignmentComplete);
            }
        }

        // Next, apply constraints to the potential classes if the constraint is applied against this entry
        for (Constraint c: s.constraints) {

            String value = getRawConstraintValue(c.value);

            // The entry is the source of the constraint's predicate
            if (c.constraintPattern.equals("?XX")) {
                HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate(c.predicateValue);
                HashSet<String> sourceClassNames = getClassesSourcingProperties(propDescs);
                s.intersectPossibleClasses(sourceClassNames);
            }
            // Reference property constraints on the value side
            if (c.constraintPattern.equals("XX?") && isPredicateReferenceProperty(c.predicateValue)) {
                // With star set, the value-side entry is narrowed to the classes that source the
                // predicate, not those it targets.
                if (c.star) {
                    HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate(c.predicateValue);
                    HashSet<String> sourceClassNames = getClassesSourcingProperties(propDescs);
                    s.intersectPossibleClasses(sourceClassNames);
                }
                else {
                    HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate(c.predicateValue);
                    HashSet<String> targetClassNames = getClassesTargettedByProperties(propDescs);
                    s.intersectPossibleClasses(targetClassNames);
                }
            }

            // type definitions put constraints on the class of the type
            if (c.predicateValue.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")) {
                // A type value that names a class narrows to that one class; otherwise it is tried
                // as a mixin name, and a value matching neither leaves the entry unchanged.
                KVClass kvClass = classes.get(value);
                if (kvClass != null) {
                    s.intersectPossibleClasses(kvClass.getName());
                } else {
                    KVMixin mixin = mixins.get(value);
                    HashSet <String> possibleClasses = new HashSet<>();
                    if (mixin != null) {
                        HashSet<KVPropDesc> propDescs = new HashSet<>();
                        // A mixin type keeps only classes that list the mixin; if no class does,
                        // the intersection is with an empty set.
                        for (KVClass nextClass: classes.values()) {
                            if (nextClass.getMixinNames().contains(mixin.getName())) possibleClasses.add(nextClass.getName());
                        }
                        s.intersectPossibleClasses(possibleClasses);
                    }
                }
            }
        }

        // Lastly, narrow using constraints provided by following the path to the Root of the tree
        if (!rootHit.equals(s)) {
            // First find the defining path of the ancestor from rootHit
            Triple pathToMeFromRoot = null;
            // Only the first participating triple whose predicate is a key of pathsToMe is used;
            // any later matching triples are ignored.
            for(Triple nextTriple: s.participatingTriples) {
                if(s.pathsToMe.keySet().contains(nextTriple.predicate)) {
                    pathToMeFromRoot = nextTriple;
                    break;
                }
            }

             // A null defining-path expression type would throw here; paths typed "hX?" or "?bX"
             // add no narrowing from the root side.
             if (pathToMeFromRoot != null && !(pathToMeFromRoot.expressionType.equals("hX?") || pathToMeFromRoot.expressionType.equals("?bX"))) {
                logDebug("Defining path to root on "+s.variableName+" uses predicate "+pathToMeFromRoot.predicate+".  Am I the source?: "+pathToMeFromRoot.symbolAppearsAsSubject);
                // Being the triple's subject means this entry is the property's source, so it is
                // narrowed to sourcing classes; otherwise to targeted classes.
                if (pathToMeFromRoot.symbolAppearsAsSubject) {
                    HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate(pathToMeFromRoot.predicate);
                    HashSet<String> sourceClassNames = getClassesSourcingProperties(propDescs);
                    s.intersectPossibleClasses(sourceClassNames);
                } else {
                    HashSet<KVPropDesc> propDescs = getPropDescsFromPredicate(pathToMeFromRoot.predicate);
                    HashSet<String> targetClassNames = getClassesTargettedByProperties(propDescs);
                    s.intersectPossibleClasses(targetClassNames);
                }
            }
        }
        classAssignmentComplete.add(s);

        logDebug("PossibleClasses for " +s.variableName+" is ");
        // Each class name must contain a "."; otherwise lastIndexOf returns -1 and substring
        // throws. The printed text keeps the leading dot.
        for (String possibleClass: s.possibleClasses) logDebug("    "+possibleClass.substring(possibleClass.lastIndexOf("."), possibleClass.length()));
    }
}
