/*
 * Hooks into Html.fromHtml so that a MudTagHandler sees every element, not only the tags the
 * platform does not know. When Html first passes a tag to handleTag, the parser takes over the XML
 * reader's content handler and keeps the old one. From then on each SAX event is forwarded to that
 * old handler, and element starts and ends are also offered to the MudTagHandler. A deque of
 * per-element flags records whether each start was claimed, so the matching end is forwarded or
 * withheld in the same way.
 */
package com.cymevo.muds.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayDeque;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MudContentParser implements Html.TagHandler, ContentHandler {

    public interface MudTagHandler {
        /**
         * Called when an HTML tag is being handled.
         *
         * @param opening    {@code true} if the tag is opening, {@code false}
         *                   if it's closing.
         * @param tag        local name of the tag.
         * @param output     editable text to render the tag into.
         * @param attributes attributes associated with the tag being handled.
         * @return true if the tag has been processed here and should not be
         * processed by the parser; false otherwise.
         */
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    private final MudTagHandler mMudTagHandler;
    /**
     * One flag per element started since the swap, most recent last; each end removes the last
     * one.
     */
    private ArrayDeque<Boolean> mTagStatus = new ArrayDeque<>();

    private Editable mEditable;
    private ContentHandler mWrappedHandler;

    private MudContentParser(MudTagHandler mudTagHandler) {
        mMudTagHandler = mudTagHandler;
    }

    public static Spanned buildSpannedText(String html, MudTagHandler mudTagHandler) {
        return Html.fromHtml(html, null, new MudContentParser(mudTagHandler));
    }

    /**
     * Matches by local name and returns the first hit, or null when the attribute is absent.
     */
    public static String getValue(Attributes attributes, String name) {
        String result = null;
        int n = attributes.getLength();
        for (int i = 0; i < n; ++i) {
            if (name.equals(attributes.getLocalName(i))) {
                result = attributes.getValue(i);
                break;
            }
        }
        return result;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Only the first call does the swap; later calls, which come from the wrapped handler
        // meeting tags it does not know, do nothing.
        if (mWrappedHandler == null) {
            mEditable = output;
            mWrappedHandler = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);

            // The tag that triggered the swap already had its start handled by the wrapped
            // handler, so this false makes its end be forwarded there too.
            mTagStatus.addLast(Boolean.FALSE);
        }
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        mWrappedHandler.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        mWrappedHandler.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        mWrappedHandler.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        mWrappedHandler.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        mWrappedHandler.endPrefixMapping(prefix);
    }

    @Override
    public void startElement(String uri, String localName, String name, Attributes atts)
        throws SAXException {
        // The MudTagHandler runs before the wrapped handler, so the output length it sees is where
        // the element starts.
        boolean isHandled = mMudTagHandler.handleTag(true,
            localName, mEditable, atts);
        mTagStatus.addLast(isHandled);
        if (!isHandled) {
            mWrappedHandler.startElement(uri, localName, name, atts);
        }
    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (!mTagStatus.removeLast()) {
            mWrappedHandler.endElement(uri, localName, name);
        }
        // Called after the wrapped handler's end whatever the flag, so the handler sees the text
        // already written; attributes are not available at an end and come as null.
        mMudTagHandler.handleTag(false, localName, mEditable, null);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        mWrappedHandler.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException {
        mWrappedHandler.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        mWrappedHandler.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        mWrappedHandler.skippedEntity(name);
    }
}
