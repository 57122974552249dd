/*
 * Iterates audit records by calling a reflected API method page by page, across monthly tables and
 * zuid chunks. init resolves the target method, builds the list of month tables and splits long
 * zuid lists into chunks. hasNext refills a buffer through findNextForLimit once the buffer is
 * used up. Within the current zuid chunk, each refill walks the tables newest first and follows
 * the scroll token while pages come back full, then moves on to the next chunk after the last
 * table. Iteration ends when no chunk and no table has any records left.
 */
package com.adventnet.iam.iterators;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.ScrollVO;
import com.adventnet.iam.VO;
import com.adventnet.iam.VOMap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * AuditIterator is an implementation of {@link java.util.Iterator}. It is used only for the audit APIs that return a {@link ScrollVO}.
 * Records are fetched page by page with scroll, limit and start index from the monthly audit tables, and java list is used to store values temporarily.
 * When the given zuid list is larger than the configured size, the zuids are divided in chunks and each chunk is queried in turn.
 */
public class AuditIterator<K extends VO> implements IAMIterator<VO>{
	/**
	 * Page size, reread from configuration before every fetch; the default is 100.
	 */
	private int limit;
	/**
	 * Largest number of zuids sent in one call; longer lists are split into chunks of this size.
	 */
	private int zuid_limit = Integer.parseInt(com.zoho.accounts.AccountsConfiguration.getConfiguration("audit.default.zuid.size","1000"));

	private Object proxy = null;
	private Method apiMethod = null;
	private Object[] args = null;
	/**
	 * Month table names, newest first, built by setTable; tblIndex points at the one held in
	 * table_name.
	 */
	private List<String> tbl_list = new ArrayList<>();
	private int tblIndex = 0;
	private int zuidIndex = 0;
	/**
	 * Chunks of the zuid argument, with zuidIndex as the next chunk to hand out; the list stays
	 * empty when no split was needed.
	 */
	private List<List<String>> zuid_list = new LinkedList<List<String>>();
	private List<K> storage = new ArrayList<>();
	private String table_name;
	private long time = 0;
	/**
	 * Becomes false only after every table and every zuid chunk has been exhausted.
	 */
	private boolean hasNextInAPI = true;
	/**
	 * Offset within the current table; reset to 0, together with the scroll token, whenever the
	 * table changes.
	 */
	private int start=0;
	private int currentPosIdx = 0;
	private String currentScroll= null;
	/**
	 * Fixed when the iterator is created and sent as "endTime" with every page request.
	 */
	private long endTime = System.currentTimeMillis();

	public AuditIterator(){}

	public AuditIterator(Object proxy, Method method, Object[] args) throws Exception {
		init(proxy,method,args);
	}

	/**
	 * {@inheritDoc}
	 * @param proxy
	 * @param method
	 * @param args
	 * @throws Exception
	 */
	@Override
	@SuppressWarnings("unchecked")
	public IAMIterator<VO> init(Object proxy,Method method,Object[] args) throws Exception
	{         
		this.proxy = proxy;
		setDefaultDataSize();
		// The first and third arguments are required; either one being null gives O101.
		if(args[0] == null || args[2] == null)
		{
			throw new IAMException(IAMException.IAMErrorCode.O101);
		}
		else if(args[1] != null && args[1] instanceof List<?>)
		{
			List<String> temp = (List<String>)args[1];
			// With the default chunk size of 1000, a list of 2500 zuids becomes chunks of 1000,
			// 1000 and 500, and args[1] is replaced by the first chunk; lists above the configured
			// maximum (default 100000) are refused with AU003.
			if(temp.size()>zuid_limit){
				if(temp.size()>Integer.valueOf(com.zoho.accounts.AccountsConfiguration.getConfiguration("audit.maximum.input.data","100000"))){
					throw new IAMException(IAMException.IAMErrorCode.AU003,"Exceeded Maximum limit of zuid");
				}
				divideZuids(temp);
				args[1] = changeZuidRange();
			}
		}
		this.args = args;
		setTable();
		String methodName = method.getName();
		Class<?> declaringClass = method.getDeclaringClass();
		if(apiMethod == null){
			// The paged API has this name with "Iterator" removed, and takes the original
			// parameters followed by the table name, the start time and a VOMap of options.
			methodName = methodName.replaceAll("Iterator","");
			Class<?>[] pTypes,argsC = null;
			if(method.getParameterTypes() != null)
			{
				int len = method.getParameterTypes().length;
				pTypes = method.getParameterTypes();
				argsC = new Class[len+3];
				for(int i =0;i<len;i++)
				{
					argsC[i] = pTypes[i];
				}
				argsC[len] = String.class;
				argsC[len+1] = long.class;
				argsC[len+2] = VOMap.class;
			}
			// Throws NoSuchMethodException when the class declares no such method.
			Method apiMethod = declaringClass.getDeclaredMethod(methodName,argsC);
			this.apiMethod = apiMethod;
		}
		return this;
	}
	/**
	 * {@inheritDoc}
	 *
	 * @return boolean
	 */
	@Override
	public boolean hasNext()
	{
		if((storage.size()!=0) && (currentPosIdx<storage.size()))
		{
			return true;
		}
		else if(hasNextInAPI){
			// Refills only when the buffer is used up and more data may remain.
			findNext();
			if(storage.size()!=0 && currentPosIdx < storage.size())
			{
				return true;
			}
		}
		// May be true while the buffer is empty, in which case next returns null.
		return hasNextInAPI;
	}

	private void findNext()
	{
		resetNextElements();
		try {
			findNextForLimit();
		}
		catch (Throwable e) {
			// Wraps the failure, since Iterator methods cannot throw checked exceptions.
			throw new RuntimeException(e);
		}

	}
	/**
	 * This method is for calling the actual source method.
	 *
	 * @param args the arguments that should be passed to the api method
	 * @return Object
	 */
	private Object invoke(Object[] args) throws Throwable
	{
		if(proxy == null)
		{
			// Falls back to the shared IAM instance when no proxy was given.
			proxy = IAMProxy._getIAMInstance();
		}
		if(proxy instanceof InvocationHandler)
		{
			// An InvocationHandler receives this iterator as its proxy argument, along with the
			// paged method.
			return ((InvocationHandler) proxy).invoke(this, apiMethod, args);
		}
		return apiMethod.invoke(proxy,args);
	}


	@SuppressWarnings("unchecked")
	private void findNextForLimit() throws Throwable {

		int len = args != null ? args.length : 0;
		Object[] tArgs = new Object[len+3];
		for(int i=0;i<len;i++) {

			tArgs[i] = args[i];
		}
		// Appended after the caller's own arguments: the table, the start time and the paging
		// options.
		tArgs[len] = table_name;
		tArgs[len+1] = time;

		VOMap<String>  map = new VOMap<String>();
		map.put("limit",Integer.toString(limit));
		map.put("start",Integer.toString(start));
		map.put("scroll",currentScroll);
		map.put("endTime", Long.toString(endTime));
		tArgs[len+2] = map;
		Object response = invoke(tArgs);
		List<K> vos = new ArrayList<K>();
		if(response != null && response instanceof ScrollVO) {

			ScrollVO<K> result = (ScrollVO<K>) response;
			vos = result.getRecord();
			// The scroll token is kept for the next page of the same table.
			currentScroll = result.getScroll();
			// An empty page means this table is done for the current chunk. The code moves to the
			// next table, or after the last table to the next zuid chunk, and fetches again so the
			// caller gets data from the new position.
			if(vos == null || vos.size() == 0){
				start=0;
				currentScroll = null;
				boolean isTableChanged = changeTableName();
				if(!isTableChanged) {
					List<String> zuid = changeZuidRange();
					if(zuid == null) {
						hasNextInAPI =false;
						return;
					}
					else {
						args[1] = zuid;
					}

				}
				findNextForLimit();
				return;
			}
			else if(vos.size()+storage.size()>limit) {
				return;
			}
			storage.addAll(vos);
			// A full page means the table may hold more, so the next fetch reads the same table
			// further on; with a limit of 100, start goes 0, 100, 200.
			if(storage.size() == limit) {
				start+= limit;
			}
			else {
				// A short page ends this table; the position moves on now, and the next refill
				// starts there.
				start=0;
				currentScroll = null;
				boolean isTableChanged = changeTableName();
				if(isTableChanged == false) {
					List<String> zuid = changeZuidRange();
					if(zuid == null) {
						hasNextInAPI =false;
						return;
					}
					else {
						args[1] = zuid;
					}
				}
			}
		}
	}


	private boolean changeTableName() throws Exception {

		// After the last table it wraps to the first and returns false, telling the caller to move
		// to the next zuid chunk.
		tblIndex++;
		if(tblIndex == tbl_list.size())
		{
			tblIndex = 0;
			table_name = tbl_list.get(tblIndex);
			return false;
		}
		else
		{
			table_name = tbl_list.get(tblIndex);
			return true;
		}

	}

	@Override
	public K next()
	{
		if(hasNext())
		{
			if(storage.size() != 0 && currentPosIdx<storage.size())
			{
				K result = storage.get(currentPosIdx);
				currentPosIdx++;
				return result;
			}
		}
		// Returned when no buffered record is available after hasNext.
		return null;
	}
	private void resetNextElements()
	{
		storage.clear();
		currentPosIdx=0;
		// The page size is reread here, so a configuration change takes effect on the next fetch.
		setDefaultDataSize();
	}

	//Read the advanced properties if nothing specified take the default settings
	private void setTable(){

		// Number of months back, default 3, which gives that many plus one tables: the current
		// month and the three before it, named in MM_yyyy form.
		int days = Integer.valueOf(com.zoho.accounts.AccountsConfiguration.getConfiguration("audit.default.number.of.month","3"));
		DateFormat formater = new SimpleDateFormat("MM_yyyy");
		Calendar endDate = Calendar.getInstance();
		endDate.add(Calendar.MONTH,-days);
		// Start time passed to each call: the current moment moved back by that many months.
		time = endDate.getTimeInMillis();
		Calendar beginDate = Calendar.getInstance();
		for(int i = 0; i <= days; i++)
		{
			String date = formater.format(beginDate.getTime());
			tbl_list.add(date);
			beginDate.add(Calendar.MONTH, -1);
		}
		table_name = tbl_list.get(tblIndex);

	}

	private List<String> changeZuidRange()
	{
		// Returns null once every chunk has been used, or at once when the list was never split.
		if(zuidIndex==zuid_list.size())
		{
			return null;
		}
		else
		{
			List<String> zuid  = zuid_list.get(zuidIndex);
			zuidIndex++;
			return zuid;
		}
	}

	private void divideZuids(List<String> zuid)
	{

		for(int i=0;i<zuid.size();i+=zuid_limit)
		{
			// subList gives views of the caller's list, so that list must not change structurally
			// while iterating.
			zuid_list.add(zuid.subList(i, Math.min(i + zuid_limit, zuid.size())));
		}

	}


	private void setDefaultDataSize()
	{

		limit = Integer.valueOf(com.zoho.accounts.AccountsConfiguration.getConfiguration("audit.default.data.size","100"));

	}
}
