/*
 * Binds the message list to inbox rows. Each row shows the sender, sent time, subject and a
 * plain-text preview of the HTML body. Unread (Received) messages are bold and show an icon.
 * Tapping a row opens MessageActivity for that message, and every row is registered for the
 * activity's context menu so a long press can start deletion.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvaro.business.messaging.Message;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.services.messaging.MessageRecipientStatus;
import com.renvaro.utilities.EventLog;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class MessagesListAdapter extends BaseAdapter {

	private Activity _context;
	private List<Message> _messages;

	public MessagesListAdapter(Activity context, List<Message> messages) {
		_context = context;
		_messages = messages;
	}

	@Override
	public int getCount() {
		return _messages.size();
	}

	@Override
	public Object getItem(int position) {
		return _messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just list positions, not message ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// Recycled rows are reused; a new row is inflated without a parent view.
		if (convertView == null) {
			LayoutInflater inflater = _context.getLayoutInflater();
			view = inflater.inflate(R.layout.list_item_message, null);
		} else {
			view = convertView;
		}

		// Only Received status counts as unread: sender, time and subject are then bold. Any other
		// status gives normal text.
		final Message userMessage = _messages.get(position);

		((TextView) view.findViewById(R.id.message_item_sender)).setText(userMessage.getFrom());
		((TextView) view.findViewById(R.id.message_item_datetime)).setText(userMessage.getSentAtText());
		((TextView) view.findViewById(R.id.message_item_subject)).setText(userMessage.getSubject());
		((TextView) view.findViewById(R.id.message_item_content)).setText(stripHtmlTags(userMessage.getContent()));
							
		((TextView) view.findViewById(R.id.message_item_sender)).setTypeface(null,(userMessage.getStatus().equals(MessageRecipientStatus.Received)) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) view.findViewById(R.id.message_item_datetime)).setTypeface(null,(userMessage.getStatus().equals(MessageRecipientStatus.Received)) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) view.findViewById(R.id.message_item_subject)).setTypeface(null,(userMessage.getStatus().equals(MessageRecipientStatus.Received)) ? Typeface.BOLD : Typeface.NORMAL);

		// The unread icon is hidden with INVISIBLE rather than GONE, so it still takes up its
		// space in the row.
		view.findViewById(R.id.unread_message_icon).setVisibility((userMessage.getStatus().equals(MessageRecipientStatus.Received)) ? View.VISIBLE : View.INVISIBLE);

		// A fresh listener is set on every bind and captures this position's message, so a
		// recycled row opens the message it now shows.
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(_context, MessageActivity.class);
                intent.putExtra(MessageActivity.MESSAGE_ID, userMessage.getId().toString());
                _context.startActivity(intent);
            }
        });

		// Registering every row lets a long press reach the activity's onCreateContextMenu, which
		// shows the delete confirmation.
		_context.registerForContextMenu(view);

		return view;
	}

	private String stripHtmlTags(String sourceText)
	{
		try {
			// Jsoup parses the HTML and text() keeps only the visible text, so "<p>Hello
			// <b>there</b></p>" becomes "Hello there". On any exception a warning is logged and
			// the preview is empty.
			Document doc = Jsoup.parse(sourceText);
			return doc.text();
		}
		catch (Exception ex) {
			EventLog.logException(LogSeverity.Warning, ex);

			return "";
		}
	}
}
