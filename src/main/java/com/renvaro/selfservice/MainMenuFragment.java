/*
 * Shows the main menu as a column of buttons built from a form list that mixes form entries,
 * category names and null spacers. Forms load on a new thread and reload whenever the form set
 * changes. Both paths store the list through setNewFormDefs and post updateView to the UI thread,
 * which rebuilds the buttons only when the changed flag is set. Reference-data progress events
 * drive a percentage dialog, and a later form-set change shows an "updating" dialog until the new
 * forms are drawn. The fragment monitor guards the list and its flag, and each dialog has its own
 * lock.
 */
package com.renvaro.selfservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.renvaro.business.FormDetails;
import com.renvaro.business.FormManager;
import com.renvaro.business.FormSetChangeListener;
import com.renvaro.business.forms.exceptions.UnknownFormException;
import com.renvaro.business.referenceupdate.ReferenceUpdateCompletedEventListener;
import com.renvaro.business.referenceupdate.ReferenceUpdateCompletionDetails;
import com.renvaro.business.referenceupdate.ReferenceUpdateProgressDetails;
import com.renvaro.business.referenceupdate.ReferenceUpdateUpdatingEventListener;
import com.renvaro.common.DataEventObject;
import com.renvaro.forms.controls.utils.FormControlUtils;
import com.renvaro.forms.controls.utils.ResourceOrAssetFileRetriever;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MainMenuFragment extends Fragment implements View.OnClickListener, ReferenceUpdateCompletedEventListener,
		ReferenceUpdateUpdatingEventListener, FormSetChangeListener {
	private View layout;

	/**
	 * Raw list read by updateView: FormDetails entries become form buttons, String entries become
	 * category buttons and null entries become spacers. It stays null until the first load.
	 */
	private List formDefs;
	private LayoutInflater inflater;
	/**
	 * Set by setNewFormDefs and cleared by updateView, both under the fragment monitor, so the
	 * buttons are rebuilt once per new list rather than on every redraw.
	 */
	private boolean formDefsChanged = false;

	private ProgressDialog refDataUpdateDialog;
	/**
	 * Separate lock objects keep dialog handling apart from the fragment monitor, which form
	 * loading and updateView hold.
	 */
	private final Object refDataUpdateDialogLock = new Object();

	private ProgressDialog formUpdateDialog;
	private final Object formUpdateDialogLock = new Object();
	/**
	 * Becomes true once a reference update reports a positive file total; until then
	 * onFormSetChanging shows no dialog.
	 */
	private boolean waitingForFormUpdate = false;
	/**
	 * Volatile so that the write in onDestroy is seen by the application-ready callback, whichever
	 * thread runs it.
	 */
	private volatile boolean destroyed = false;

	public MainMenuFragment() {
		formDefs = null;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = Application.getGlobalContext();

		Application appContext = (Application)context;
		// Reference-update listeners are registered only once the application is ready; if that
		// happens after onDestroy, the destroyed flag stops the fragment from being registered.
		Application.registerApplicationReadyListener(new ApplicationReadyListener() {
			@Override
			public void onApplicationReady() {
				if (destroyed)
					return;
				Application.getReferenceUpdate().registerUpdatingListener(MainMenuFragment.this);
				Application.getReferenceUpdate().registerCompletedListener(MainMenuFragment.this);
			}

			@Override
			public void onApplicationPreparationStateChange(String state) {	}
		});
    }

    @Override
    public void onDestroy() {
		Context context = Application.getGlobalContext();
		Application appContext = (Application)context;
		destroyed = true;
		// Unregisters from every source that calls back into this fragment, then dismisses any
		// dialog still open, each under its own lock.
		Application.getReferenceUpdate().unregisterUpdatingListener(this);
		Application.getReferenceUpdate().unregisterCompletedListener(this);
		FormManager.getInstance().unregisterFormSetChangeListener(this);
		synchronized (refDataUpdateDialogLock) {
			if (this.refDataUpdateDialog != null) {
				this.refDataUpdateDialog.dismiss();
			}
		}
		synchronized (formUpdateDialogLock) {
			if (this.formUpdateDialog != null) {
				this.formUpdateDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for updateView, which inflates the menu buttons and spacers later.
		this.inflater = inflater;
		this.layout = inflater.inflate(R.layout.fragment_main_menu, container,
				false);

		// Forms are loaded off the UI thread. The form-set listener is registered before they are
		// read, under the monitor of onFormSetChanged, so a change that lands meanwhile is not lost.
		Thread updateViewThread = new Thread() {			
			@Override
			public void run() {
				try {
					synchronized (MainMenuFragment.this) {
						FormManager.getInstance().registerFormSetChangeListener(MainMenuFragment.this);
						setNewFormDefs(SelfServiceFormManager.getInstance().getForms());
					}
					// The activity is looked up only after loading, because the fragment may have
					// been detached while the forms were read.
					Activity activity = getActivity();
					if(FormControlUtils.isFragmentInvalid(activity)) {
						EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
						return;
					}

					activity.runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							updateView();
						}				
					});					
				} catch (Exception ex) {
					ex.printStackTrace();
				}	
			}		
		};

		updateViewThread.start();
		
		return this.layout;
	}

	/**
	 * Synchronized on the fragment, the same monitor setNewFormDefs and onFormSetChanged use, so
	 * the list and its flag are read together. If the application is not ready, this shows a
	 * waiting dialog, passes itself as the Runnable to run afterwards, and returns without
	 * drawing.
	 */
	private synchronized void updateView() {
		Activity activity = getActivity();
		if(FormControlUtils.isFragmentInvalid(activity)) {
			EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
			return;
		}
		Application appContext = (Application)Application.getGlobalContext();
		if(!appContext.isApplicationReady()) {
			appContext.showDialogUntilReady(activity, new Runnable() {
				@Override
				public void run() {
					updateView();
				}
			});
			return;
		}

		//Hide loading message
		if (formDefs != null) {
			// The loading message gives way to the menu only once a list has been stored.
			View loadingMessage = this.layout.findViewById(R.id.menu_loading_msg);
			View mainView = layout.findViewById(R.id.menu_main_view);

			loadingMessage.setVisibility(View.GONE);
			mainView.setVisibility(View.VISIBLE);
		}

		LinearLayout btns = (LinearLayout) layout.findViewById(R.id.main_menu_buttons);
		
		// The flag is cleared before the rebuild; a later call with no new list keeps the existing
		// buttons and only redoes the layout.
		if(formDefsChanged) {
			formDefsChanged = false;
			
			btns.removeAllViews();			

			for (Object obj : formDefs) {
				if (obj instanceof FormDetails) {
					FormDetails form = (FormDetails) obj;
					LinearLayout menuBtn = (LinearLayout) this.inflater.inflate(R.layout.fragment_main_menu_button, null);
	
					Button b = (Button) menuBtn.getChildAt(0);
	
					b.setOnClickListener(this);
					// The label falls back to the internal name when there is no display name. The
					// tag always holds the name, which onClick passes to showTask.
					b.setText(form.getDisplayName() != null ? form.getDisplayName() : form.getName());
					b.setTag(form.getName());
	
					// A bundled no-icon drawable is used when no image is found for this form.
					Drawable d = ResourceOrAssetFileRetriever.getFormIconImage(form.getName(), getActivity());
	
					if (d != null) {
						b.setCompoundDrawablesWithIntrinsicBounds(d, null, null,null);
					} else {
						b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fico_noicon, 0, 0, 0);
					}
	
					btns.addView(menuBtn);
				} else if (obj instanceof String) {
					String categoryName = (String) obj;
					LinearLayout categoryBtn = (LinearLayout) this.inflater.inflate(R.layout.fragment_main_menu_button, null);
	
					Button b = (Button) categoryBtn.getChildAt(0);
					// Category buttons get no tag, which is how onClick tells them apart from form
					// buttons.
					b.setOnClickListener(this);
					b.setText(categoryName);
	
					Drawable d = ResourceOrAssetFileRetriever.getFormCategoryImage(categoryName, getActivity());
	
					if (d != null) {
						b.setCompoundDrawablesWithIntrinsicBounds(d, null, null,null);
					} else {
						b.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cico_noicon, 0, 0, 0);
					}
	
					btns.addView(categoryBtn);
				} else if (obj == null) {
					View spacer = this.inflater.inflate(R.layout.fragment_main_menu_spacer, null);
					btns.addView(spacer);
				}
			}
		}

		ScrollView currentScrollView = (ScrollView)this.layout.findViewById(R.id.scroll_view);
		// Re-applies layout params to the scroll child, which requests a new layout, so the scroll
		// view measures the rebuilt button column.
		currentScrollView.updateViewLayout(this.layout.findViewById(R.id.scroll_child), currentScrollView.getLayoutParams());
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button clicked = (Button) v;
			Activity activity = getActivity();

			if(FormControlUtils.isFragmentInvalid(activity)) {
				EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
				return;
			}

			try {
				// A null or empty tag marks a category button, which opens that category by its
				// label; otherwise the tag is a form name and opens that task. Either call goes
				// through a cast to ViewerActivity, and any exception ends in the system-error
				// dialog.
				if (v.getTag() == null || v.getTag().equals("")) {
					((ViewerActivity) activity).showCategory(clicked.getText().toString());
				} else {
					((ViewerActivity) activity).showTask(clicked.getTag().toString(), null, null);
				}
			} catch (Exception ex) {
				EventLog.logException(ex);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));

                builder.setMessage(R.string.system_error).setPositiveButton(
                        R.string.dialog_ok_button_text,
                        null).setCancelable(false);

                builder.show();
			}
		}
	}

	@Override
	public void onReferenceUpdateUpdating(DataEventObject<ReferenceUpdateProgressDetails> dataEventObject) {
		final ReferenceUpdateProgressDetails progress = dataEventObject.getData();
		// Only events with a known, positive file total are handled. The waiting flag is set
		// before the activity check, so it is recorded even when no dialog can be shown.
		if(progress.getTotalFileCount() != null && progress.getTotalFileCount() > 0) {
			waitingForFormUpdate = true;
			Activity activity = getActivity();
			if(FormControlUtils.isFragmentInvalid(activity)) {
				EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
				return;
			}

			activity.runOnUiThread(new Runnable() {
				public void run() {
					updateRefDataDialog(progress);
				}
			});
		}
	}

	/**
	 * Shares the fragment monitor with updateView, so the list and its flag are never seen
	 * half-updated.
	 */
	private synchronized void setNewFormDefs(List forms) {
		formDefs = forms;
		formDefsChanged = true;
	}

	/**
	 * Runs on the UI thread under the dialog lock, and creates the dialog lazily as
	 * non-cancelable. A null completed count shows a generic message, and a count equal to the
	 * total closes and drops the dialog. Otherwise the percentage is truncated: 3 of 8 files gives
	 * 3.0 / 8.0 * 100 = 37.5, shown as "- 37%".
	 */
	private void updateRefDataDialog(ReferenceUpdateProgressDetails progress) {
		synchronized (refDataUpdateDialogLock) {
			Activity activity = getActivity();
			if(FormControlUtils.isFragmentInvalid(activity)) {
				EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
				return;
			}
			if (this.refDataUpdateDialog == null) {
				this.refDataUpdateDialog = new ProgressDialog(activity);
				this.refDataUpdateDialog.setCancelable(false);
			}
	
			if (progress.getCompletedFileCount() == null) {
				this.refDataUpdateDialog.setMessage(getString(R.string.updating));
			} else {
				// Compared as int values rather than as boxed objects, so equal counts match
				// whatever the Integer instances are.
				if (progress.getCompletedFileCount().intValue() == progress.getTotalFileCount()
						.intValue()) {
					if (this.refDataUpdateDialog != null) {
						this.refDataUpdateDialog.cancel();
						this.refDataUpdateDialog = null;
					}
				} else {
					int percentComplete = (int) (((double) progress
							.getCompletedFileCount() / (double) progress
							.getTotalFileCount()) * 100);
	
					StringBuilder sb = new StringBuilder(
							getString(R.string.downloading_ref_data));
					sb.append(" - ");
					sb.append(percentComplete);
					sb.append("%");
					this.refDataUpdateDialog.setMessage(sb.toString());
				}
			}
	
			// Shown only if the dialog survived the completion branch above and is not already
			// visible.
			if (this.refDataUpdateDialog != null && !this.refDataUpdateDialog.isShowing())
				this.refDataUpdateDialog.show();
		}
	}

	@Override
	public void onReferenceUpdateCompleted(ReferenceUpdateCompletionDetails completionDetails) {
		// Closed on the UI thread, after the progress that onReferenceUpdateUpdating posted there
		// before the completion; closed here directly, a later progress would show it again.
		Activity activity = getActivity();
		if(FormControlUtils.isFragmentInvalid(activity)) {
			EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (refDataUpdateDialogLock) {
					if (refDataUpdateDialog != null) {
						refDataUpdateDialog.cancel();
						refDataUpdateDialog = null;
					}
				}
			}
		});
	}

	/**
	 * Refreshes the forms while holding the fragment monitor. If the refresh throws, the error is
	 * printed and the previous list stays. Either way, updateView then runs on the UI thread,
	 * followed by closing any form update dialog.
	 */
	@Override
	public synchronized void onFormSetChanged(
			List<FormDetails> newFormNames) {		
		try {
			SelfServiceFormManager.getInstance().refreshForms();
			setNewFormDefs(SelfServiceFormManager.getInstance().getForms());
		} catch (UnknownFormException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Activity activity = getActivity();
		if(FormControlUtils.isFragmentInvalid(activity)) {
			EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				updateView();
				synchronized (formUpdateDialogLock){
					if (formUpdateDialog != null) {
						formUpdateDialog.cancel();
						formUpdateDialog = null;
					}
				}
			}
		});
	}

	@Override
	public void onFormSetChanging() {
		// Returns early when a dialog already exists or no reference update has announced files,
		// so a form change on its own shows no dialog.
		synchronized(formUpdateDialogLock){
			if (formUpdateDialog != null)
				return;
			if(!waitingForFormUpdate)
				return;
			final Activity activity = getActivity();

			if(FormControlUtils.isFragmentInvalid(activity)) {
				EventLog.addLogEntry(LogSeverity.Warning, "No activity for fragment, so aborting operation on " + this.getClass().getSimpleName());
				return;
			}

			// Checked again on the UI thread, where the dialog is made and closed: a second change
			// can arrive before the first one's dialog is made, and would leave that one open.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (formUpdateDialog != null)
						return;
					formUpdateDialog = new ProgressDialog(activity);
					formUpdateDialog.setCancelable(false);
					String message = activity.getString(R.string.updating);
					formUpdateDialog.setMessage(message);
					formUpdateDialog.show();
				}
			});
		}
	}
}
