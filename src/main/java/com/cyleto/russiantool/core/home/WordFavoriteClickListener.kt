/*
 * Toggles a word's favorite state on click. Membership is read from SearchHistory by indexword. A
 * listed word is removed from SearchHistory and from NewCollectionTable together. Otherwise
 * AddCollectionDialog opens with this class as its save listener. onSave then records the word,
 * files it under the chosen group, remembers that group and reports the change to changeListener.
 */
package com.cyleto.russiantool.core.home

import android.view.View
import androidx.fragment.app.FragmentManager
import com.cyleto.russiantool.core.SearchHistory
import com.cyleto.russiantool.core.home.view.AddCollectionDialog
import com.cyleto.russiantool.db.NewCollectionTable
import com.cyleto.russiantool.helper.PrefsManager
import com.cyleto.russiantool.helper.StatsTracker
import com.cyleto.russiantool.model.CollectionGroup
import com.cyleto.russiantool.model.Word

class WordFavoriteClickListener(private val fragmentManager: FragmentManager, private var word: Word?, private val changeListener: WordChangeListener?) : View.OnClickListener, AddCollectionDialog.OnSaveListener {

    override fun onClick(v: View) {
        if (SearchHistory.containsWord(word?.indexword)) {
            SearchHistory.removeWord(word?.indexword ?: "")
            NewCollectionTable.instance.deleteWord(word)
            changeListener?.onWordChanged(word, false)
        } else {
            StatsTracker.resumeSession(v.context)
            AddCollectionDialog.show(fragmentManager, this, word)
        }
    }

    override fun onSave(word: Word?, group: CollectionGroup) {
        if (this.word != null && this.word!!.indexword != null && word != null) {
            // SearchHistory keeps the constructor's word, while the table stores the word passed
            // in by the dialog.
            SearchHistory.addWord(this.word!!.indexword!!)
            NewCollectionTable.instance.insertWord(word, group.id)
            PrefsManager.setCurrentGroupId(group.id)
            changeListener?.onWordChanged(this.word, true)
        }
    }

    interface WordChangeListener {
        fun onWordChanged(word: Word?, isFavorite: Boolean)
    }
}
