/*
 * Builds a small XML document through the DOM API and serializes it to a string. A caller creates
 * the builder, calls buildRootElement once, then adds int, string or object child elements, each
 * with a name attribute and optional text, and finally calls buildXmlString. The add methods
 * without a parent argument attach to the root, so buildRootElement must come first. With no root
 * or a null parent, the element is still created but left detached.
 */
package com.evledex.thinkmail.lib.helper.net;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DomXmlBuilder {
	public static final String KEY_TAG_INT = "int";
	public static final String KEY_TAG_STRING = "string";
	public static final String KEY_TAG_OBJECT = "object";
	public static final String KEY_ATTR_NAME = "name";
	
	private Element mRootElement;
	private Document mDocument ;
	
	public DomXmlBuilder(){
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		// If parser configuration fails, mDocument stays null and every later call that touches it
		// throws.
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
			mDocument = docBuilder.newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	public Element buildRootElement(){
		return buildRootElement(KEY_TAG_OBJECT);
	}
	
	/**
	 * A Document allows a single document element, so calling this a second time on the same
	 * builder fails at appendChild.
	 */
	public Element buildRootElement(String rootTag){
		mRootElement = mDocument.createElement(rootTag);
		mDocument.appendChild(mRootElement);
		
		return mRootElement;
	}
	
	public Element addElement(String tag){
		return addElement(tag, null, null, null,mRootElement);
	}
	
	public Element addObjectElement(String nameAttr,String text){
		return addElement(KEY_TAG_OBJECT, KEY_ATTR_NAME, nameAttr, text,mRootElement);
	}
	
	public Element addObjectElement(String nameAttr,String text,Element parentElement){
		return addElement(KEY_TAG_OBJECT, KEY_ATTR_NAME, nameAttr, text,parentElement);
	}

	public Element addIntElement(String nameAttr,String text){
		return addElement(KEY_TAG_INT, KEY_ATTR_NAME, nameAttr, text,mRootElement);
	}
	
	public Element addIntElement(String nameAttr,String text,Element parentElement){
		return addElement(KEY_TAG_INT, KEY_ATTR_NAME, nameAttr, text,parentElement);
	}
	
	public Element addStringElement(String nameAttr,String text){
		return addElement(KEY_TAG_STRING, KEY_ATTR_NAME, nameAttr, text,mRootElement);
	}
	
	public Element addStringElement(String nameAttr,String text,Element parentElement){
		return addElement(KEY_TAG_STRING, KEY_ATTR_NAME, nameAttr, text,parentElement);
	}
	
	public Element addElement(String tag,String attrName,String attrValue,String text){
		return addElement(tag, KEY_ATTR_NAME, attrValue, text, mRootElement);
	}
	
	/**
	 * A null attrValue or text skips that part. For example, addStringElement("userId", "a")
	 * yields <string name="userId">a</string> under the root, while addObjectElement(null, null,
	 * parent) yields a bare <object/>.
	 */
	public Element addElement(String tag,String attrName,String attrValue,String text,Element parentElement){
		Element element = mDocument.createElement(tag);
		if(attrValue != null){
			element.setAttribute(attrName, attrValue);
		}
		if(text != null){
			element.setTextContent(text);
		}
		
		if(parentElement != null){
			parentElement.appendChild(element);
		}
		
		return element;
	}
	
	/**
	 * Serializes from the document element with an identity transformer; if any exception is
	 * thrown, the result stays the empty string.
	 */
	public String buildXmlString(){
		String xmlString = "";
		TransformerFactory tf = TransformerFactory.newInstance();
		try {
			Transformer transformer = tf.newTransformer();
			DOMSource source = new DOMSource(mDocument.getDocumentElement());
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult result = new StreamResult(baos);
			
			transformer.transform(source, result);
			
			xmlString = baos.toString();
			
			
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return xmlString;
	}
}
