/*
 * Saves one account to the local database on a background thread. The constructor binds a DAO
 * built from the given context together with the account bean, and executing the task runs
 * saveAccountData off the UI thread. Saving clears the selected flag on stored accounts first,
 * then updates the matching row or inserts a new one.
 */
package com.letv.auto.userinfo.datahelper;

import android.content.Context;
import android.os.AsyncTask;

import com.letv.auto.res.utils.LogHelper;
import com.letv.auto.userinfo.beans.AccountBean;
import com.letv.auto.userinfo.daos.LetvAutoSQLitAccountDAO;

/**
 * Saving current account data into DB
 *
 */
public class AccountDataHelper extends AsyncTask<Void,Void,Void>{

	private static final LogHelper sLogger = LogHelper.getLogger(AccountDataHelper.class.getSimpleName());
	
	private LetvAutoSQLitAccountDAO mDAO;
	
	private AccountBean mAccountBean;
	
	public AccountDataHelper(AccountBean accountBean, Context context) {
		super();
		this.mDAO = new LetvAutoSQLitAccountDAO(context);
		this.mAccountBean = accountBean;
		sLogger.v("AccountDataHelper new instance!");
		if(this.mDAO == null){
			sLogger.v("AccountDataHelper mDAO NULL!");
			mDAO.createAccountTable();
		} else{
			sLogger.v("AccountDataHelper mDAO not NULL!");
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		sLogger.v("AccountDataHelper doInBackground!");
		saveAccountData();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
	}
	
	private void saveAccountData(){
		sLogger.v("AccountDataHelper saveAccountData!");
		if(mDAO!=null && mAccountBean!=null){
			// The reset runs before the write, so the saved bean's own selected state is applied
			// after all others are cleared.
			mDAO.resetAccountSelectedStatusToFalseForLogin();
			int id = mDAO.checkAccountElementExisted(mAccountBean);
         	// A result of -1 means no stored row matches. Otherwise the bean takes that row's id,
         	// so the update targets the existing row.
         	if (id != -1) {
     			mAccountBean.setId(id);
     			mDAO.updateAccountElement(mAccountBean);
     		} else {
     			mDAO.newAccountElement(mAccountBean);
     		}
		}
	}
}
