/*
 * Lets the learner choose how many words of one category to study before a session starts. start
 * puts a CategoryBean into the intent, onCreate reads it back, and init fills in the category name
 * and progress and wires the radio group and the learn button. Each radio choice updates num, and
 * the button passes num with the category's position to LearnWordsActivity, then closes this
 * screen.
 */
package com.cyleto.russiantool.core.words

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import com.cyleto.russiantool.R
import com.cyleto.russiantool.core.BaseActivity
import com.cyleto.russiantool.helper.TextFormatter
import com.cyleto.russiantool.model.CategoryBean

class ChooseNumActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener {

    /**
     * Starts at 30, so the button still sends a count if onCheckedChanged never fires.
     */
    private var num: Int = 30
    private lateinit var mCategory: CategoryBean

    private fun init() {
        title = "选择单词数"
        val mCatelogView = findViewById<TextView>(R.id.mCatelogView)
        mCatelogView.text=TextFormatter.formatCategory(mCategory.category)
        val mLearnProgressView = findViewById<TextView>(R.id.mLearnProgressView)
        // learn carries the unlearned count, which WordListActivity.selectWord takes from
        // countNewByCategory, so all - learn is the number already learned. For example, all 120
        // and learn 90 give a progress of 30 out of 120.
        mLearnProgressView.text = TextFormatter.formatProgress(mCategory.all-mCategory.learn,mCategory.all)
        val mRadioGroup = findViewById<RadioGroup>(R.id.mRadioGroup)
        mRadioGroup.setOnCheckedChangeListener(this)
        val btnLearnChoosenums = findViewById<Button>(R.id.btn_learn_choosenums)
        btnLearnChoosenums.setOnClickListener {
            LearnWordsActivity.start(this,mCategory.position,num)
            // This screen closes, so leaving the learning screen does not come back here.
            finish()
        }
        
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // An id that none of these branches lists leaves num at its previous value.
        when(checkedId){
            R.id.rg_10_choosenums->{
                num=10
            }
            R.id.rg_20_choosenums->{
                num=20
            }
            R.id.rg_30_choosenums->{
                num=30
            }
            R.id.rg_40_choosenums->{
                num=40
            }
            R.id.rg_50_choosenums->{
                num=50
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the extra is missing or is not a CategoryBean, so start() must be used to
        // open this screen.
        mCategory = intent.getSerializableExtra("category") as CategoryBean
        init()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_word_choosenums
    }

    companion object{
        fun start(context: Context, bean:CategoryBean){
            val intent= Intent(context,ChooseNumActivity::class.java)
            intent.putExtra("category",bean)
            context.startActivity(intent)
        }
    }
}
