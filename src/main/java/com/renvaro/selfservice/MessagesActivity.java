/*
 * Shows the inbox list from MessagingManager and keeps it current by listening for message updates
 * from registration in onCreate until onDestroy. Pull-to-refresh starts a sync, and each update
 * rebuilds the list and title. A long press on a row asks to delete that message. When first
 * launched with a MESSAGE_ID extra, the screen forwards straight to MessageActivity for that
 * message.
 */
package com.renvaro.selfservice;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renvaro.android.extensions.FragmentDialogCallbackIfc;
import com.renvaro.android.extensions.ListActivityBase;
import com.renvaro.business.messaging.Message;
import com.renvaro.business.messaging.MessagesUpdatedEventListener;
import com.renvaro.business.messaging.MessagingManager;
import com.renvaro.common.DataEventObject;

import java.util.List;
import java.util.UUID;

public class MessagesActivity extends ListActivityBase implements MessagesUpdatedEventListener,
		FragmentDialogCallbackIfc {

	/**
	 * Set when a row is long-pressed and read when the user confirms. It holds only the most
	 * recent selection, because the confirm dialog carries no id.
	 */
	private UUID _messageIdToDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_messages);
		registerForContextMenu(this.getListView());

		setMessageList();

		((SwipeRefreshLayout) findViewById(R.id.swipeContainer)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh only starts a sync; onMessagesUpdated stops the spinner when the
				// update arrives.
				MessagingManager.Instance.synchroniseMessages();
			}
		});

		// Stays registered for the activity's whole life and is removed in onDestroy.
		MessagingManager.Instance.registerMessagesUpdatedListener(this);

		// Only on a fresh launch, so a screen recreated from saved state does not open the
		// forwarded message a second time.
		if(savedInstanceState == null)
		{
			Intent currentIntent = getIntent();

			if(currentIntent != null && currentIntent.hasExtra(MessageActivity.MESSAGE_ID)) {
				Intent intent = new Intent(MessagesActivity.this, MessageActivity.class);
				intent.putExtra(MessageActivity.MESSAGE_ID, currentIntent.getStringExtra(MessageActivity.MESSAGE_ID));
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResume()
	{
		((Application)getApplication()).checkIfInactivityPasswordPromptRequired(this);

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		MessagingManager.Instance.unregisterMessagesUpdatedListener(this);

		super.onDestroy();
	}

	private void setMessageList() {
		// A new adapter is built on every refresh instead of updating the old one, so the list
		// always shows MessagingManager's current messages.
		setListAdapter(new MessagesListAdapter(this, MessagingManager.Instance.getMessages()));

		int unreadMessagesCount = MessagingManager.Instance.getNumberOfUnreadMessages();

		// The title shows the unread count in brackets. For example, 3 unread gives the inbox
		// string followed by " (3)", and 0 unread gives the bare inbox string.
		if(unreadMessagesCount == 0)
			setTitle(getString(R.string.inbox));
		else
			setTitle(getString(R.string.inbox) + " (" + unreadMessagesCount + ")");
	}

	@Override
	public void onMessagesUpdated(DataEventObject<List<Message>> messages) {
		// Posted to the UI thread because it replaces the adapter and changes the refresh spinner.
		runOnUiThread(new Runnable() {
			public void run() {
				setMessageList();
				((SwipeRefreshLayout) findViewById(R.id.swipeContainer)).setRefreshing(false);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// A long press shows the delete confirmation straight away instead of a menu; menuInfo
		// gives the row position whose message is remembered.
		if(menuInfo != null) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			_messageIdToDelete = ((Message)getListAdapter().getItem(info.position)).getId();
			getDialogHelper().showConfirm(R.string.delete_message_confirm);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info =  (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		_messageIdToDelete = ((Message)getListAdapter().getItem(info.position)).getId();
		getDialogHelper().showConfirm(R.string.delete_message_confirm);

		return true;
	}

	@Override
	public void onDialogFragmentPositiveResult(DialogFragment dialog, int responseCode) {
		// responseCode is ignored: any positive answer deletes the remembered message.
		MessagingManager.Instance.markMessageAsDeleted(_messageIdToDelete);
	}

	@Override
	public void onDialogFragmentNegativeResult(DialogFragment dialog, int responseCode) {
	}
}
