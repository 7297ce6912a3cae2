/*
 * Keeps one shared manager with two registries: a BinderSet per root view, filled by walking that
 * view tree, and a map of binders registered directly by id. Click handling calls notifyBinder,
 * which reads each value from a control, the data object, a constant or an expression, then pushes
 * it by bind id to every BinderSet. A tree receives notifications only after bind(View) has been
 * called for its root, and it stops receiving them after unbind.
 */
package com.telvanex.framework.manager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvanex.core.IClean;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.ParamType;
import com.telvanex.framework.mapp.data.BinderSet;
import com.telvanex.framework.mapp.data.ConstBinder;
import com.telvanex.framework.mapp.data.DsBinder;
import com.telvanex.framework.mapp.data.IBinder;
import com.telvanex.framework.mapp.data.NotifyValue;
import com.telvanex.framework.widget.WeContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.wltea.expression.ExpressionEvaluator;

public class BindManager implements IClean {
	
	/**
	 * Created lazily by getInstance; the context argument is not used to build it.
	 */
	private static BindManager instance;
	
	private Map<View, BinderSet> binderSets; // 每个根View对应的绑定集合
	private Map<String, IBinder> binders; // 按ID注册的绑定对象
	
	private BindManager() {
		binderSets = new HashMap<View, BinderSet>();
		binders = new HashMap<String, IBinder>();
	}
	
	public static BindManager getInstance(Context context) {
		if (instance == null) {
			synchronized (BindManager.class) {
				if (instance == null) {
					instance = new BindManager();
				}
			}
		}
		return instance;
	}
	
	@Override
	public void cleanup() {
		// Only the static reference is cleared, so the next getInstance call starts with empty
		// registries.
		instance = null;
	}

	/**
	 * 绑定数据到View节点
	 * @param rootView
	 */
	public void bind(View rootView) {
		// Calling bind again for the same root reuses its set and walks the tree again into it.
		BinderSet binderSet = binderSets.get(rootView);
		if (binderSet == null) {
			binderSet = new BinderSet();
			binderSets.put(rootView, binderSet);
		}
		registerBinders(rootView, binderSet);
	}
	
	/**
	 * 按ID注册绑定对象
	 * @param bindId
	 * @param binder
	 */
	public void bind(String bindId, IBinder binder) {
		binders.put(bindId, binder);
	}
	
	/**
	 * 解除绑定
	 * 
	 * @param rootView
	 */
	public void unbind(View rootView) {
		binderSets.remove(rootView);
	}
	
	/**
	 * 注册到Binder
	 */
	private void registerBinders(View rootView, BinderSet binderSet) {
		// A WeContainer is treated as a leaf, so its children are never walked and only the
		// container itself may be registered.
		if (rootView instanceof ViewGroup && !(rootView instanceof WeContainer)) {
			ViewGroup viewGroup = (ViewGroup) rootView;
			int childCount = viewGroup.getChildCount();
			for (int i=0; i<childCount; i++) {
				View tempView = viewGroup.getChildAt(i);
				registerBinders(tempView, binderSet);
			}
		} else {
			if (rootView instanceof Mapp.IDefine) {
				Component component = ((Mapp.IDefine) rootView).getComponent();
				String bindid = component.getBindId();
				String value = component.getValue();
				// Components without a bind id get no binder.
				if (!TextUtils.isEmpty(bindid)) {
					// DS, PARAM and NOTHING all map to a DsBinder, and CONST maps to a
					// ConstBinder; any other matched type falls through the switch and registers
					// nothing.
					ParamType paramType = MappUtils.matchParamType(value, "");
					if (paramType != ParamType.NOTHING) {
						switch (paramType) {
						case DS:
							binderSet.addBinder(bindid, new DsBinder(rootView, value));
							break;
						case CONST:
							binderSet.addBinder(bindid, new ConstBinder(rootView, value));
							break;
						case PARAM:
							binderSet.addBinder(bindid, new DsBinder(rootView, value));
							break;
						}
					} else {
						binderSet.addBinder(bindid, new DsBinder(rootView, value));
					}
				}
			}
		}
	}
	
	/**
	 * Reads each "updatevalue" element of the click: its bindid attribute names the target, and
	 * its text selects the data. Empty text or a CONTROL key sends the whole data object. A DS key
	 * sends the named field as a string, which requires dataObject to be a JSONObject.
	 */
	public void notifyBinder(Click click, Object dataObject) {
		Node[] arrNodes = click.selectElements("updatevalue").toArray();
		for (Node node : arrNodes) {
			Element element = (Element) node;
			String value = element.getAttribute("bindid");
			if (!TextUtils.isEmpty(value)) {
				String key = element.getValue();
				if (TextUtils.isEmpty(key)) {
					notifyBinder(value, dataObject);
				} else if (!TextUtils.isEmpty(key)) {
					String[] arrKey = MappUtils.splitParamType(key);
					if (arrKey != null) {
						ParamType type = ParamType.parse(arrKey[0]);
						switch (type) {
						case CONTROL:
							notifyBinder(value, dataObject);
							break;
						case DS:
							notifyBinder(value, ((JSONObject) dataObject).optString(arrKey[1]));
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Result of folding one group of keyed notify values into a single notification.
	 */
	final class NotifyPayload {
		String bindId;
		NotifyValue.Type notifyType;
		Object data;
	}
	
	/**
	 * Notify values that compare equal share one group. A keyed group is first sent once as a
	 * combined JSON object, and then each of its members is also sent on its own. A group whose
	 * key is empty or "0" skips the combined send.
	 */
	public void notifyBinder(Click click, View sender, Object dataObject) {
		List<NotifyValue> notifyValues = click.getNotifyValues();
		if (notifyValues == null || notifyValues.size() == 0) {
			return ;
		}
		
		// 按NotifyValue分组，同组的值聚合后一起通知
		Map<NotifyValue, List<NotifyValue>> notifyMap = new HashMap<NotifyValue, List<NotifyValue>>();
		for (NotifyValue notifyValue : notifyValues) {
			List<NotifyValue> nvList = notifyMap.get(notifyValue);
			if (nvList == null) {
				nvList = new ArrayList<NotifyValue>();
				notifyMap.put(notifyValue, nvList);
			}
			nvList.add(notifyValue);
		}
		for (List<NotifyValue> nvList : notifyMap.values()) {
			if (nvList.size() == 0) {
				continue;
			}
			if (TextUtils.isEmpty(nvList.get(0).getKey()) || "0".equals(nvList.get(0).getKey())) {
				// 无key的分组不做聚合
			} else {
				NotifyPayload payload = buildPayload(nvList, sender, dataObject);
				// If no member resolved to a value, the whole group is skipped, including the
				// per-member sends below.
				if (payload.data == null) {
					continue;
				}
				notifyBinders(payload.bindId, payload.data, payload.notifyType);
			}
			
			for (NotifyValue notifyValue : nvList) {
				Object data = resolveValue(notifyValue, sender, dataObject);
				// When the bind id equals the value, the binder registered by id is told "update"
				// instead of receiving data.
				if (notifyValue.getBindid() != null && notifyValue.getBindid().equals(notifyValue.getValue())) {
					IBinder binder = binders.get(notifyValue.getBindid());
					if (binder != null) {
						binder.notifyBinder("update");
					}
				} else if (data != null) {
					String bindId = notifyValue.getBindid();
					// A bind id carrying a parameter-type marker is rewritten using the sender
					// component's app and function ids.
					if (!TextUtils.isEmpty(MappUtils.matchParamType(notifyValue.getBindid())) && sender instanceof Mapp.IDefine) {
						Component component = ((Mapp.IDefine) sender).getComponent();
						bindId = MappUtils.matchParamBindId(sender.getContext(), notifyValue.getBindid(), component.getAppId(), component.getFunId());
						
					}
					notifyBinders(bindId, data, notifyValue.getNotifyType());
				}
			}
		}
	}
	
	/**
	 * Members with a null value are dropped. For example, keys "a" and "b" resolving to "1" and
	 * null give {"a":"1"}. The bind id and notify type are overwritten on each pass, so the last
	 * member's values win.
	 */
	private NotifyPayload buildPayload(List<NotifyValue> nvList, View sender, Object dataObject) {
		NotifyPayload payload = new NotifyPayload();
		JSONObject json;
		Map<String, Object> params = new HashMap<String, Object>();
		for (NotifyValue nv : nvList) {
			payload.bindId = nv.getBindid();
			payload.notifyType = nv.getNotifyType();
			Object obj = resolveValue(nv, sender, dataObject);
			if (obj != null) {
				params.put(nv.getKey(), obj);
			}
		}
		if (params.size() > 0) {
			json = new JSONObject(params);
			payload.data = json;
		}
		return payload;
	}
	
	/**
	 * Returns null when the source cannot supply a value, and for any parameter type not listed
	 * here.
	 */
	private static Object resolveValue(NotifyValue notifyValue, View sender, Object dataObject) {
		Object obj = null;
		switch (notifyValue.getParamType()) {
		case CONTROL:
			if (sender != null && sender.getRootView() != null) {
				// Searches near the sender first, then falls back to a lookup from the root view.
				// A TextView yields its text, an IValueGetter yields getValue(), and any other
				// view yields null.
				View targetView = MappUtils.findControlView(sender, Utils.generateId(notifyValue.getParamTypeValue()), 6);
				if (targetView == null) {
					targetView = sender.getRootView().findViewById(Utils.generateId(notifyValue.getParamTypeValue()));
				}
				if (targetView instanceof TextView) {
					obj = ((TextView) targetView).getText().toString();
				} else if (targetView instanceof IValueGetter) {
					obj = ((IValueGetter) targetView).getValue();
				}
			}
			break;
		case DS:
			if (dataObject instanceof JSONObject) {
				obj = ((JSONObject) dataObject).opt(notifyValue.getParamTypeValue());
			}
			break;
		case CONST:
			if (sender != null) {
				obj = ConstManager.getInstance(sender.getContext()).getConst(notifyValue.getParamTypeValue());
			}
			break;
		case NOTHING:
			// With a key, the whole data object becomes the value; without one, an empty string is
			// used so the value is still non-null.
			if (!TextUtils.isEmpty(notifyValue.getKey())) {
				obj = dataObject;
			} else {
				obj = "";
			}
			break;
		case EXP: {
			// Expressions are looked up in the sender component's function, so a sender that is
			// not a component yields null.
			if (!(sender instanceof Mapp.IDefine)) {
				break;
			}
			Context mContext = sender.getContext();
			Component mComponent = ((Mapp.IDefine) sender).getComponent();
			Function function = MappManager.getInstance(mContext).getFunction(mComponent.getAppId(), mComponent.getFunId());
			if (function != null) {
				if (function.getExpression(notifyValue.getParamTypeValue()) != null) {
					String exp = MappUtils.replaceFormula(function.getExpression(notifyValue.getParamTypeValue()).getValue(), mComponent, mContext, sender, null);
					obj = exp;
					// A substituted formula that is literally "true" or "false" is kept as that
					// string; anything else is evaluated and its result converted to a string.
					if (!"true".equals(obj) && !"false".equals(obj)) {
						obj = ExpressionEvaluator.evaluate(exp).toString();
					}
				}
			}
		}
		}
		return obj;
	}
	
	/**
	 * 通知所有绑定集合更新值
	 * @param bindId 绑定对象ID
	 * @param obj 待通知数据
	 * @param notifyType 通知类型
	 */
	private void notifyBinders(String bindId, Object obj, NotifyValue.Type notifyType) {
		// Broadcasts to every registered tree and skips empty sets; binders registered by id are
		// not reached here.
		for (BinderSet binderSet : binderSets.values()) {
			if (binderSet.size() == 0) {
				continue;
			}
			binderSet.notifyBinder(bindId, obj, notifyType);
		}
	}
	
	/**
	 * 通知某绑定对象
	 * 
	 * @param bindId 绑定对象ID
	 * @param obj 待通知数据
	 */
	public void notifyBinder(String bindId, Object obj) {
		notifyBinders(bindId, obj, NotifyValue.Type.UPDATE);
	}
	
}
