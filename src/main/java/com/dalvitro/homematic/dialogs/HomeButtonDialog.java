/*
 * Builds the three pop-up menus for a home-screen button: a menu of button categories for adding
 * or replacing a button, an edit menu for an existing button, and a rename form. All three draw
 * into one shared Dialog created in the constructor. Each open swaps that dialog's layout with
 * setContentView, so opening one menu replaces whatever the dialog was showing. Category choices
 * are handed to other activities through intent extras. Size, image, reset, delete and rename
 * changes are written straight to the database through DataBaseHelperSDK11 and then announced with
 * a broadcast so the home view redraws. After close() the shared dialog is null and every open
 * method does nothing.
 */
package com.dalvitro.homematic.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvitro.helper.PermissionHelper23;
import com.dalvitro.homematic.AddButton;
import com.dalvitro.homematic.CopyButton;
import com.dalvitro.homematic.GlobalDataPool;
import com.dalvitro.homematic.R;
import com.dalvitro.homematic.button.model.HomeButton;
import com.dalvitro.homematic.dao.DataBaseHelperSDK11;
import com.dalvitro.homematic.dragndrop.DragHomeButton;
import com.dalvitro.homematic.util.ProVersionUtil;
import com.dalvitro.util.AndroidFileChooser;
import com.dalvitro.util.DialogHelper;

import java.io.File;

/**
 * One instance owns one Dialog, and its menus can be opened in any order, but the instance cannot
 * show anything again after close() has run.
 */
public class HomeButtonDialog {
    protected static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 0;
    /**
     * The single dialog every menu reuses. It is replaced by whatever DialogHelper.autoClose
     * returns and set to null by close(), which is what the null check at the top of each open
     * method guards against.
     */
    private Dialog myDialog;
    /**
     * Used to build explicit intents, for the unlock check, for the runtime permission request and
     * for the file chooser.
     */
    private Activity activity;
    /**
     * Used for string resources, startActivity, the refresh broadcast and every database call.
     */
    private Context context;

    public HomeButtonDialog(Activity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
        // Created up front, so each open method only has to set the content and the listeners.
        myDialog = new Dialog(activity);
    }

    /**
     * Notifies through an implicit broadcast on this action string rather than a direct call, so
     * any receiver registered for it can redraw. It is called only after the database call has
     * returned, so the redraw sees the new values.
     */
    private void refreshActivity()
    {
        Intent intentView = new Intent();
        intentView.setAction("com.dalvitro.homematic.VIEW_UPDATE_RECEIVER");
        context.sendBroadcast(intentView);
    }

    /**
     * Passes the update flag and the button's id to AddButton, together with a category key. The
     * button must be non-null whenever a category is tapped, because each listener reads
     * button.getId() at click time, even when update is false.
     */
    public void onHomeButtonAddDialog(final boolean update, final HomeButton button)
    {
        if (myDialog != null)
        {
            // Setting new content on the shared dialog discards the views and listeners of the
            // previous menu, so every button of this layout is wired again below.
            myDialog.setContentView(R.layout.dialog_add_button);
            String title = context.getString(R.string.addButton);
            myDialog.setTitle(title);

            Button buttonRoom = myDialog.findViewById(R.id.ButtonRoom);
            buttonRoom.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonRoom");
                    // Every category listener follows the same pattern: an explicit intent to
                    // AddButton, a category key in EXTRA_USER_SELECT, the update flag and the id,
                    // then the dialog is cancelled once the activity has been started.
                    // FLAG_ACTIVITY_NEW_TASK is set because the start goes through context, and
                    // Android requires that flag when the starting context is not an Activity.
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The category key is the only value that tells the choices apart in the
                    // intent. Each string must keep its exact spelling and case, as in Variables,
                    // SYSTEM_NOTIFICATION or DUMMY, or the receiving activity sees a different
                    // key.
                    myIntent.putExtra("EXTRA_USER_SELECT", "Room");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonActuators = myDialog.findViewById(R.id.ButtonActuators);
            buttonActuators.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonActuators");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "Actuators");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonFunction = myDialog.findViewById(R.id.ButtonFunction);
            buttonFunction.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonFunction");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "Function");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonFavorite = myDialog.findViewById(R.id.ButtonFavorite);
            buttonFavorite.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonFavorite");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "Favorite");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonProgram = myDialog.findViewById(R.id.ButtonPrograms);
            buttonProgram.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonProgram");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "Program");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonVariable = myDialog.findViewById(R.id.ButtonVariable);
            buttonVariable.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonVariable");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "Variables");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonApps = myDialog.findViewById(R.id.ButtonApps);
            buttonApps.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonApps");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "Apps");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonHtml = myDialog.findViewById(R.id.ButtonHTML);
            buttonHtml.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonHTML");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "HTML");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    // HTML is the only category that also forwards the button's current name and
                    // URL, so an existing entry's values travel with the intent.
                    myIntent.putExtra("EXTRA_NAME", button.getName());
                    myIntent.putExtra("EXTRA_URL", button.getUrl());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonWebCam = myDialog.findViewById(R.id.ButtonWebCam);
            buttonWebCam.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonWebCam");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "WebCam");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonCcuIp = myDialog.findViewById(R.id.ButtonCcuIp);
            buttonCcuIp.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonCcuIp");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "CcuIp");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonDevice = myDialog.findViewById(R.id.ButtonDevice);
            buttonDevice.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonDevice");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "Device");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonVpn = myDialog.findViewById(R.id.ButtonVPN);
            buttonVpn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonVPN");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "VPN");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonNotifi = myDialog.findViewById(R.id.ButtonSystemNotifications);
            buttonNotifi.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonNotifi");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "SYSTEM_NOTIFICATION");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonProtocol = myDialog.findViewById(R.id.ButtonSystemProtocols);
            buttonProtocol.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonProtocol");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "SYSTEM_PROTOCOLS");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonCopy = myDialog.findViewById(R.id.ButtonCopy);
            buttonCopy.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonCopy");
                    // Copy opens a different activity and puts no extras on the intent, so neither
                    // the update flag nor the button id is passed for this choice.
                    Intent myIntent = new Intent(activity, CopyButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonDummy = myDialog.findViewById(R.id.ButtonDummy);
            buttonDummy.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonDummy");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "DUMMY");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonExitButton = myDialog.findViewById(R.id.ButtonExitButton);
            buttonExitButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonCopy");
                    Intent myIntent = new Intent(activity, AddButton.class);
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    myIntent.putExtra("EXTRA_USER_SELECT", "EXIT");
                    myIntent.putExtra("EXTRA_UPDATE", update);
                    myIntent.putExtra("EXTRA_BUTTON_ID", button.getId());
                    context.startActivity(myIntent);
                    myDialog.cancel();
                }
            });

            Button buttonExit = myDialog.findViewById(R.id.ButtonExit);
            buttonExit.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonExit");
                    // Closes the menu without starting anything, so nothing is written.
                    myDialog.cancel();
                }
            });

            // The field is reassigned because autoClose returns the dialog to use. The listeners
            // read the field when they are clicked, so they cancel the same object that is shown.
            myDialog = DialogHelper.autoClose(myDialog);
            myDialog.show();
            // Called after show(), once the dialog's window exists, so the window shrinks to wrap
            // its content.
            myDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Edit menu for an existing button. The button and its getSize() must be non-null, because the
     * title and the size cycle read them as soon as the menu opens.
     */
    public void onHomeButtonChangeDialog(final HomeButton button)
    {
        if (myDialog != null)
        {
            myDialog.setContentView(R.layout.dialog_add_button_change);
            myDialog.setTitle(button.getButtonText());

            Button buttonChange = myDialog.findViewById(R.id.ButtonChange);
            buttonChange.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonChange");
                    myDialog.cancel();
                    // The dialog is cancelled first, and then the category menu reuses the same
                    // dialog with update set to true. Any category chosen there therefore carries
                    // EXTRA_UPDATE true and this button's id.
                    onHomeButtonAddDialog(true, button);
                }
            });

            Button buttonText = myDialog.findViewById(R.id.ButtonButtonText);
            buttonText.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "Change Button Text");
                    myDialog.cancel();
                    // The rename form also reuses the shared dialog, so this menu is cancelled
                    // before the form replaces its content.
                    onHomeButtonChangeTextDialog(button);
                }
            });

            Button buttonMove = myDialog.findViewById(R.id.ButtonMove);
            buttonMove.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonChange");
                    // DragHomeButton gets no extras, so the move screen is not tied to the button
                    // that opened this menu.
                    Intent intent = new Intent(activity, DragHomeButton.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    myDialog.cancel();
                }
            });

            Button buttonSize = myDialog.findViewById(R.id.ButtonSize);
            // The next size is fixed when the menu opens, not when the button is tapped. Big
            // becomes small, medium becomes big, and anything else becomes medium, including small
            // and the empty string written by reset. That gives the cycle small, medium, big,
            // small.
            final String newSize;
            if (button.getSize().equals("big"))
            {
                newSize = "small";
            }
            else if (button.getSize().equals("medium"))
            {
                newSize = "big";
            }
            else
            {
                newSize = "medium";
            }
            buttonSize.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonChange");
                    // The shared userIsInPreferences flag is raised only while the database write
                    // runs and is lowered before the refresh broadcast. The other writes in this
                    // menu use the same bracket.
                    GlobalDataPool.userIsInPreferences = true;
                    DataBaseHelperSDK11.updateHomeButtonSize(context, button.getId(), newSize);
                    GlobalDataPool.userIsInPreferences = false;
                    refreshActivity();
                    myDialog.cancel();
                }
            });

            Button buttonBgImage = myDialog.findViewById(R.id.ButtonImage);
            // Without the unlock the button stays visible but disabled, and the listener below is
            // still attached.
            if (!ProVersionUtil.isAppUnlocked(activity))
            {
                buttonBgImage.setEnabled(false);
            }
            buttonBgImage.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonChange");

                    // From Android 6.0 the storage read permission is granted at run time. On
                    // older versions it is granted at install, so the chooser opens straight away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // For Androind 6.0
                        PermissionHelper23 permissionHelper = new PermissionHelper23(context);
                        if (!permissionHelper.checkReadExternalStorage())
                        {
                            // When the permission is missing, the permission is requested and the
                            // menu closes without opening the chooser. The user has to tap Image
                            // again once the permission has been granted.
                            permissionHelper.setReadExternalStorage(activity);
                            myDialog.cancel();
                        }
                        else
                        {
                            onImageButton(button);
                        }
                    }
                    else
                    {
                        onImageButton(button);
                    }
                }

                // Opens a file chooser, and the file the user picks becomes the button's image.
                private void onImageButton(final HomeButton button)
                {
                    GlobalDataPool.userIsInPreferences = true;
                    AndroidFileChooser fileChooser = new AndroidFileChooser(activity).setFileListener(new AndroidFileChooser.FileSelectedListener()
                    {
                        @Override
                        public void fileSelected(File file)
                        {
                            // The absolute path string of the chosen file is what gets written as
                            // the image value.
                            String image = file.getAbsolutePath();
                            // The callback raises and lowers the flag and refreshes on its own,
                            // because it can run after onImageButton has already lowered the flag
                            // and closed the menu.
                            GlobalDataPool.userIsInPreferences = true;
                            DataBaseHelperSDK11.updateHomeButtonImage(context, button.getId(), image);
                            GlobalDataPool.userIsInPreferences = false;
                            refreshActivity();
                        }
                    });
                    fileChooser.showDialog();
                    // These steps run as soon as showDialog returns, whether or not a file has
                    // been picked yet.
                    GlobalDataPool.userIsInPreferences = false;
                    refreshActivity();
                    // Only the edit menu is cancelled here; the chooser was built from the
                    // activity, not from this dialog.
                    myDialog.cancel();
                }
            });

            Button buttonReset = myDialog.findViewById(R.id.ButtonReset);
            buttonReset.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonDelete " + button.getId());
                    GlobalDataPool.userIsInPreferences = true;
                    // Reset writes empty strings for both image and size. On the next open an
                    // empty size falls into the else branch of the size cycle, so the next size
                    // tap sets medium.
                    DataBaseHelperSDK11.updateHomeButtonImage(context, button.getId(), "");
                    DataBaseHelperSDK11.updateHomeButtonSize(context, button.getId(), "");
                    GlobalDataPool.userIsInPreferences = false;
                    refreshActivity();
                    myDialog.cancel();
                }
            });

            Button buttonDelete = myDialog.findViewById(R.id.ButtonDelete);
            buttonDelete.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonDelete " + button.getId());
                    GlobalDataPool.userIsInPreferences = true;
                    // There is no confirmation step: the row is deleted as soon as the button is
                    // tapped, and the view then redraws.
                    DataBaseHelperSDK11.deleteHomeButton(context, button.getId());
                    GlobalDataPool.userIsInPreferences = false;
                    refreshActivity();
                    myDialog.cancel();
                }
            });

            Button buttonExit = myDialog.findViewById(R.id.ButtonExit);
            buttonExit.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d("Home24 Home", "ButtonExit");
                    myDialog.cancel();
                }
            });

            myDialog = DialogHelper.autoClose(myDialog);
            myDialog.show();
        }
    }

    /**
     * Rename form drawn on the shared dialog. It is opened from the edit menu after that menu has
     * cancelled.
     */
    protected void onHomeButtonChangeTextDialog(final HomeButton button)
    {
        if (myDialog != null)
        {
            myDialog.setContentView(R.layout.dialog_button_text);
            String renameText = context.getString(R.string.text_rename);
            myDialog.setTitle("Home Button " + renameText);

            // The label shows the current text, and the field below is prefilled with the same
            // text for editing.
            TextView text = myDialog.findViewById(R.id.ButtonText);
            text.setText(button.getButtonText());

            final EditText editText = myDialog.findViewById(R.id.ButtonTextEditText01);
            editText.setText(button.getButtonText());

            Button buttonOk = myDialog.findViewById(R.id.ButtonTextButtonOk);
            buttonOk.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The field's content is saved as typed, with no trimming and no check for
                    // empty text. The dialog is cancelled before the refresh broadcast is sent.
                    DataBaseHelperSDK11.updateHomeButtonText(context, button.getId(), editText.getText().toString());
                    myDialog.cancel();
                    refreshActivity();
                }
            });

            Button buttonExit = myDialog.findViewById(R.id.ButtonTextButtonExit);
            buttonExit.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    myDialog.cancel();
                }
            });

            // Unlike the other two menus, this one is shown without going through
            // DialogHelper.autoClose and without a window size change.
            myDialog.show();
        }
    }

    /**
     * Cancels and drops the shared dialog. Afterwards every open method returns without doing
     * anything, and a second close() does nothing.
     */
    public void close()
    {
        if (myDialog != null)
        {
            myDialog.cancel();
            myDialog = null;
        }
    }
}
