/*
 * Turns a parsed SPARQL query algebra tree into a matching XML tree for display. Each meet method
 * makes an element for its node kind. up adds that element under current, points current at it
 * while the base class visits the node's children, then restores current, so children nest inside
 * their parent's element. Node kinds without their own meet method fall to meetNode, which names
 * the element after the node's class. getTreeString serializes everything gathered under the query
 * root.
 */
package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;

import org.jdom.Element;
import org.openrdf.model.Value;
import org.openrdf.query.Binding;
import org.openrdf.query.BindingSet;
import org.openrdf.query.algebra.And;
import org.openrdf.query.algebra.BindingSetAssignment;
import org.openrdf.query.algebra.Compare;
import org.openrdf.query.algebra.Extension;
import org.openrdf.query.algebra.ExtensionElem;
import org.openrdf.query.algebra.Filter;
import org.openrdf.query.algebra.FunctionCall;
import org.openrdf.query.algebra.Group;
import org.openrdf.query.algebra.Join;
import org.openrdf.query.algebra.LeftJoin;
import org.openrdf.query.algebra.MultiProjection;
import org.openrdf.query.algebra.Not;
import org.openrdf.query.algebra.Or;
import org.openrdf.query.algebra.Order;
import org.openrdf.query.algebra.OrderElem;
import org.openrdf.query.algebra.Projection;
import org.openrdf.query.algebra.ProjectionElem;
import org.openrdf.query.algebra.ProjectionElemList;
import org.openrdf.query.algebra.QueryModelNode;
import org.openrdf.query.algebra.Reduced;
import org.openrdf.query.algebra.SameTerm;
import org.openrdf.query.algebra.Slice;
import org.openrdf.query.algebra.StatementPattern;
import org.openrdf.query.algebra.ValueConstant;
import org.openrdf.query.algebra.Var;
import org.openrdf.query.algebra.helpers.QueryModelVisitorBase;

public class JDOMVisitor extends QueryModelVisitorBase<RuntimeException> {

	/**
	 * Nothing clears root, so a second visit on the same instance appends another tree beside the
	 * first.
	 */
	private final Element root = new Element("query");
	private Element current = root;

	public String getTreeString() {
		return JDOMUtil.jdomToString(root, true);
	}

	/**
	 * Calls super.meetNode, which only visits children. Calling meetNode would hit the override
	 * below and wrap the children in an extra class-named element.
	 */
	private void up(Element element, QueryModelNode node) {
		up(element);
		if (node != null) {
			Element old = current;
			current = element;
			super.meetNode(node);
			current = old;
		}
	}

	/**
	 * The identity check lets meet(Join) pass current itself without adding an element into its
	 * own content.
	 */
	private void up(Element element) {
		if (current != element) {
			current.addContent(element);
		}
	}

	@Override
	public void meet(ProjectionElemList node) throws RuntimeException {
		Element element = new Element("project");
		for (ProjectionElem pe : node.getElements()) {
			Element result = new Element("result").addContent(pe.getSourceName());
			if (!pe.getSourceName().equals(pe.getTargetName())) {
				result.setAttribute("as", pe.getTargetName());
			}
			element.addContent(result);
		}
		up(element);
	}

	@Override
	public void meet(Var node) throws RuntimeException {
		Element element = new Element("var").setAttribute("name", node.getName());
		// Vars are written as leaves: the name always, the anonymous flag only when it is set, and
		// a bound value as text.
		if (node.isAnonymous()) {
			element.setAttribute("anonymous", "true");
		}
		Value v = node.getValue();
		if (v != null) {
			element.addContent(node.getValue().toString());
		}
		up(element);
	}

	@Override
	public void meet(Projection node) throws RuntimeException {
		Element element = new Element("select");
		up(element, node);
	}

	public void meet(FunctionCall node) throws RuntimeException {
		Element element = new Element("FunctionCall").setAttribute("uri", node.getURI());
		up(element, node);
	}

	@Override
	public void meet(Join node) throws RuntimeException {
		Element element = new Element("join");
		// nested joins are flattened into the enclosing join element
		if (current.getName().equals("join")) {
			// Passing the current element to up skips the add and visits the inner join's operands
			// straight into the outer join. So (A join B) join C yields one join element with
			// three children.
			up(current, node);
		} else {
			up(element, node);
		}

	}

	@Override
	public void meet(StatementPattern node) throws RuntimeException {
		Element element = new Element("statement");
		up(element, node);
	}

	@Override
	public void meet(Reduced node) throws RuntimeException {
		Element element = new Element("reduced");
		up(element, node);

	}

	@Override
	public void meet(Filter node) throws RuntimeException {
		Element element = new Element("filter");
		up(element, node);
	}

	@Override
	public void meet(Or node) throws RuntimeException {
		Element element = new Element("or");
		up(element, node);

	}

	@Override
	public void meet(And node) throws RuntimeException {
		Element element = new Element("and");
		up(element, node);

	}

	@Override
	public void meet(Not node) throws RuntimeException {
		Element element = new Element("not");
		up(element, node);

	}

	@Override
	public void meet(SameTerm node) throws RuntimeException {
		Element element = new Element("sameTerm");
		up(element, node);
	}

	@Override
	public void meet(ValueConstant node) throws RuntimeException {
		Element element = new Element("valueConstant").addContent(node.getValue().toString());
		up(element, node);
	}

	@Override
	public void meet(ExtensionElem node) throws RuntimeException {
		String whichExtension = node.getExpr().getClass().getName();
		// Matching is by exact class name. A constant expression gives bind, a Count aggregate
		// gives count, and anything else gives extensionElem carrying the signature and the
		// expression class.
		if (whichExtension.equals("org.openrdf.query.algebra.ValueConstant")) {
			Element element = new Element("bind").setAttribute("name", node.getName());
			up(element, node);
		} else if (whichExtension.equals("org.openrdf.query.algebra.Count")) {
			Element element = new Element("count").setAttribute("name", node.getName());
			up(element, node);
		} else {
			Element element = new Element("extensionElem").setAttribute("name", node.getName());
			element.setAttribute("signature", node.getSignature());
			element.setAttribute("ValueExprClass", node.getExpr().getClass().getName());
			up(element, node);
		}
	}

	@Override
	public void meet(Extension node) throws RuntimeException {
		Element element = new Element("extension");
		up(element, node);
	}

	@Override
	public void meet(MultiProjection node) throws RuntimeException {
		Element element = new Element("multiProjection");
		up(element, node);
	}

	@Override
	public void meet(Group node) throws RuntimeException {
		Element element = new Element("group");
		// assured bindings
		for (String name : node.getAssuredBindingNames()) {
			// Assured binding names are added before up runs, so they come before the elements for
			// the group's children.
			element.addContent(new Element("bindingName").addContent(name));
		}

		up(element, node);
	}

	@Override
	public void meet(Compare node) throws RuntimeException {
		Element element = new Element("compare").setAttribute("symbol", node.getOperator().getSymbol());
		up(element, node);
	}

	@Override
	public void meet(Slice node) throws RuntimeException {
		Element element = new Element("slice");
		// Offset and limit appear only when set, so LIMIT 10 on its own yields a slice with just
		// limit=10.
		if (node.hasOffset()) {
			element.setAttribute("offset", String.valueOf(node.getOffset()));
		}
		if (node.hasLimit()) {
			element.setAttribute("limit", String.valueOf(node.getLimit()));
		}
		up(element, node);
	}

	@Override
	public void meet(Order node) throws RuntimeException {
		Element element = new Element("order");
		up(element, node);
	}

	@Override
	public void meet(OrderElem node) throws RuntimeException {
		// The direction becomes the element name, and the ordered expression is visited as its
		// child.
		Element element = new Element(node.isAscending() ? "ascending" : "descending");
		up(element, node);
	}

	/**
	 * Notifies the visitor hit a BinaryTupleOperator.
	 */
	@Override
	public void meet(LeftJoin node) {
		Element element = new Element("leftJoin");
		up(element, node);

	}

	@Override
	public void meet(BindingSetAssignment node) throws RuntimeException {
		Element bindings = new Element("bindings");
		up(bindings);
		Element old = current;
		current = bindings;
		// Bindings from every set are written in sequence under one bindings element, with no
		// grouping per set. The node's children are not traversed.
		for (BindingSet bs : node.getBindingSets()) {
			for (Binding b : bs) {
				Element bind = new Element("bind").setAttribute("name", b.getName()).addContent(b.getValue().toString());
				bindings.addContent(bind);
			}
		}
		current = old;

	}
	
	@Override
	protected void meetNode(QueryModelNode node) {
		// The fully qualified class name becomes the element name, which keeps unhandled node
		// kinds visible in the output.
		Element element = new Element(node.getClass().getName());
		up(element, node);
	}

}
