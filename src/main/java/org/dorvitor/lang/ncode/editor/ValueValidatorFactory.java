/*
 * Supplies one shared set of literal validators. Each is built by wrapping a check that throws on
 * a bad value: validator turns success into IValueValidator.VALID, and any exception into a valid
 * node holding the exception's text. getInstance always returns the same instance, whose fields
 * hold the validators.
 */
package org.dorvitor.lang.ncode.editor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.representation.impl.HDSFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The validators of the palette's literal values.
 */
public class ValueValidatorFactory {
	private interface ICheck {
		void check(String aValue) throws Exception;
	}

	private static final ValueValidatorFactory INSTANCE = new ValueValidatorFactory();

	public final IValueValidator mNoValidation = aValue -> IValueValidator.VALID;
	/**
	 * A scheme is a letter followed by letters, digits, underscores, plus signs, dots or hyphens,
	 * then a colon: res:/x passes and x does not.
	 */
	public final IValueValidator mURIValidation = validator(aValue -> require(aValue.matches("[a-zA-Z][\\w+.-]*:.*"), "An identifier starts with a scheme, such as res:"));
	public final IValueValidator mBooleanValidation = validator(aValue -> require(aValue.equals("true") || aValue.equals("false"), "A boolean is true or false"));
	/**
	 * Any value that Long.parseLong rejects fails, such as 1.5 or a number beyond the long range.
	 */
	public final IValueValidator mIntegerValidation = validator(Long::parseLong);
	public final IValueValidator mFloatValidation = validator(Double::parseDouble);
	public final IValueValidator mXMLValidation = validator(ValueValidatorFactory::parseXML);
	public final IValueValidator mHDSValidation = validator(aValue -> HDSFactory.parseXML(new ByteArrayInputStream(aValue.getBytes(StandardCharsets.UTF_8))));
	/** An object literal is <literal type="CLASS">, with text for a String constructor or none. */
	public final IValueValidator mPOJOValidation = validator(aValue -> {
		final Element literal = parseXML(aValue).getDocumentElement();
		require(literal.getTagName().equals("literal"), "An object literal is a literal element");
		// The type attribute must name a class that can be loaded; an unknown name fails with
		// ClassNotFoundException.
		Class.forName(literal.getAttribute("type"));
	});

	public static ValueValidatorFactory getInstance() {
		return INSTANCE;
	}

	static IHDSNode result(final String aMessage) {
		final HDSBuilder b = new HDSBuilder();
		b.addNode("valid", aMessage);
		return b.getRoot();
	}

	private static IValueValidator validator(final ICheck aCheck) {
		return aValue -> {
			try {
				aCheck.check(aValue);
				return IValueValidator.VALID;
			} catch (final Exception e) {
				// e.toString() gives the class name and the message, for example
				// "java.lang.Exception: A boolean is true or false".
				return result(e.toString());
			}
		};
	}

	private static void require(final boolean aCondition, final String aMessage) throws Exception {
		if ( !aCondition ) {
			throw new Exception(aMessage);
		}
	}

	private static Document parseXML(final String aValue) throws Exception {
		// The value is encoded as UTF-8 bytes before parsing; malformed XML throws, and validator
		// turns that into a message.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(aValue.getBytes(StandardCharsets.UTF_8)));
	}
}
