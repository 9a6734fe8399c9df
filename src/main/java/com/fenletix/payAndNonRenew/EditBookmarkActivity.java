/*
 * Edits one bookmark, keyed by the file name passed in the intent extra. On start it fills the
 * fields from the saved bookmark, or for a new one suggests a title taken from the content store's
 * menu item. Saving writes both fields under that file name and closes the screen, while deleting
 * asks for confirmation first.
 */
package com.fenletix.payAndNonRenew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenletix.collection.R;
import com.fenletix.payAndNonRenew.model.BookmarkRecord;
import com.fenletix.payAndNonRenew.model.MenuItem;
import com.fenletix.payAndNonRenew.persistence.BookmarkStore;

public class EditBookmarkActivity extends BaseActivity
{
	EditText titleEdit;
	EditText notesEdit;
	
	String fileName;
	BookmarkStore bookmarkStore;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_bookmark);
		
        Intent intent = getIntent();
        // This file name is the key for every lookup, save and delete on this screen.
        fileName = intent.getStringExtra("com.fenletix.payAndNonRenew.fileName");
        
        titleEdit = findViewById(R.id.textLine1);
        notesEdit = findViewById(R.id.txtNotes);
        
        bookmarkStore = BookmarkStore.getInstance(this);
        if (bookmarkStore.hasBookmark(fileName))
        {
            BookmarkRecord bookmark = bookmarkStore.getBookmark(fileName);
            titleEdit.setText(bookmark.title);
            notesEdit.setText(bookmark.notes);
        }
        else
        {
        	
        	String title;
        	// With no saved bookmark the notes stay empty and only a title is suggested.
        	MenuItem item = contentStore.findMenuItem(fileName);
        	
        	if (item == null)
        	{
            	// Falls back to the file name with every ".html" removed, so "intro.html" becomes
            	// "intro".
            	title = fileName.replace(".html", "");
        	}
        	else
            {
            	title = item.title;
            }
        	
        	titleEdit.setText(title);
        }
	}
    
    public void onClickBack(View v)
    {
    	finish();
    }

	public void onClickSave(View v)
	{
		String title = titleEdit.getText().toString();
		String notes = notesEdit.getText().toString();
		// The title is saved as typed, even when the field was left empty.
		bookmarkStore.saveBookmark(title, notes, fileName);
		Toast.makeText(getApplicationContext(), R.string.bookmark_bookmark_was_saved, Toast.LENGTH_SHORT).show();
		finish();
	}
	
	public void onClickDelete(View v)
	{	
		// Cancel has no listener and only dismisses the dialog; the delete button hands the choice
		// to DeleteConfirmListener.
		new AlertDialog.Builder(this)
			.setMessage(R.string.bookmark_dialog_delete_bookmark)
			.setPositiveButton(R.string.bookmark_button_delete_bookmark, new DeleteConfirmListener(this))
			.setNegativeButton(android.R.string.cancel, null)
		.show();
	}

    /**
     * Removes the bookmark under this file name and closes the screen; the dialog and button
     * arguments are not used.
     */
    final void onDeleteConfirmed(DialogInterface dialog, int which)
    {
    	bookmarkStore.deleteBookmark(fileName);
		finish();
    }
}
