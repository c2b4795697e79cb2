/*
 * Text watcher with two behaviours chosen by the constructor used. In mode 0 it moves focus across
 * a row of single-character fields: typing one character advances to the next field, and emptying
 * a field moves back. In mode 1 it forwards each change to a TextInputLayout and adjusts the
 * EditText's minimum height when the text loses lines.
 */
package app.tasks

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import kotlin.jvm.internal.Ref

internal class InputWatcher private constructor(
    private val mode: Int,
    private val target: Any,
    private val partner: Any
) : TextWatcher {

    /**
     * In mode 0 this holds the index of the watched field in the list; in mode 1 it holds the
     * EditText's last seen line count.
     */
    private var lineCount: Int = 0

    constructor(partner: Ref.IntRef, lineCount: Int, target: List<EditText>) : this(0, target, partner) {
        this.lineCount = lineCount
    }

    constructor(target: TextInputLayout, editText: EditText) : this(1, target, editText) {
        this.lineCount = editText.lineCount
    }

    private fun skipChangeA(start: Int, before: Int, count: Int, charSequence: CharSequence) {}

    private fun skipChangeB(start: Int, before: Int, count: Int, charSequence: CharSequence) {}

    private fun skipChangeC(start: Int, before: Int, count: Int, charSequence: CharSequence) {}

    override fun afterTextChanged(editable: Editable?) {
        when (mode) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val editTexts = target as List<EditText>
                val currentPosition = this.lineCount
                val currentLength = editable?.length ?: 0
                // Example: with four fields, typing into index 2 focuses index 3; typing into
                // index 3 does nothing since it is the last.
                if (currentLength == 1 && currentPosition < editTexts.size - 1) {
                    editTexts[currentPosition + 1].requestFocus()
                } else {
                    val intRef = partner as Ref.IntRef
                    // The partner holds the length recorded before the change, so focus moves back
                    // only when a field went from one character to empty and is not the first.
                    if (currentLength == 0 && intRef.element == 1 && currentPosition > 0) {
                        editTexts[currentPosition - 1].requestFocus()
                    }
                }
            }
            else -> {
                val editText = partner as EditText
                val currentTextInputLayout = target as TextInputLayout
                currentTextInputLayout.w(!currentTextInputLayout.q1, false)
                if (currentTextInputLayout.H) {
                    currentTextInputLayout.p(editable)
                }
                if (currentTextInputLayout.U) {
                    currentTextInputLayout.x(editable)
                }
                val lineCount = editText.lineCount
                val previousLineCount = this.lineCount
                // Only a drop in line count touches the minimum height, copying the layout's value
                // when they differ; any change updates the stored count.
                if (lineCount != previousLineCount) {
                    if (lineCount < previousLineCount) {
                        val minimumHeight = editText.minimumHeight
                        val layoutMinimumHeight: Int = currentTextInputLayout.j1
                        if (minimumHeight != layoutMinimumHeight) {
                            editText.minimumHeight = layoutMinimumHeight
                        }
                    }
                    this.lineCount = lineCount
                }
            }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
        when (mode) {
            // Records the length before each change for the focus-back check in afterTextChanged.
            0 -> (partner as Ref.IntRef).element = charSequence?.length ?: 0
            else -> {}
        }
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
        when (mode) {
            0 -> {}
            else -> {}
        }
    }
}
