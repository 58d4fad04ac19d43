/*
 * SAX handler that queues one Favorite per favorite element. Each following channel element
 * becomes an entry of the last favourite read.
 */
package com.dalvitro.xmlapi.handler;

import com.dalvitro.xmlapi.model.Favorite;
import com.dalvitro.xmlapi.model.XmlApiValuesQueue;

import org.xml.sax.Attributes;

/**
 * Reads favoritelist.cgi:
 * {@code <favoriteList><favorite name ise_id><channel ise_id name type/></favorite></favoriteList>}.
 */
public class FavoriteXMLHandler extends XmlApiHandler {

	private Favorite favorite;

	public FavoriteXMLHandler(XmlApiValuesQueue queue) {
		super(queue);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		String tag = tag(localName, qName);
		if (tag.equals("favorite")) {
			favorite = new Favorite(attr(atts, "name"), attr(atts, "ise_id"));
			// Queued at once; its entries are added afterwards to this same object.
			queue.add(favorite);
		} else if (tag.equals("channel") && favorite != null) {
			// An entry that comes before any favorite element is dropped.
			favorite.getChannels().add(new Favorite.Channel(attr(atts, "ise_id"), attr(atts, "name"), attr(atts, "type")));
		}
	}
}
