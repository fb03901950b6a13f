/*
 * Stand-in for the nurse app's remote API server: the ops of /api/nurseinterface.aspx and
 * /api/webinterface.aspx, each working on ApiServer's in-memory state (see ApiServer).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import static standin.ApiServer.d;
import static standin.ApiServer.money;
import static standin.ApiServer.move;
import static standin.ApiServer.now;
import static standin.ApiServer.ok;
import static standin.ApiServer.pick;
import static standin.ApiServer.s;

final class Ops {
	/** Plain order steps: op, order type, from status, to status, event title. */
	private static final String[][] STEPS = {
			{"CheckAffirmCharge", "-1", "2", "3", "已收费"},
			{"CheckAffirmCheck", "-1", "3", "4", "检查完成"},
			{"CheckPayFee", "-1", "6", "7", "已上缴费用"},
			{"CheckAssayAffirmDevice", "1", "1", "2", "已取器材"},
			{"CheckAssayGoPlace", "1", "2", "3", "已上门"},
			{"CheckAssayAffirmCharge", "1", "3", "4", "已收费"},
			{"CheckAssayAffirmSample", "1", "4", "5", "已取样"},
			{"CheckAssayPayFee", "1", "7", "8", "已上缴费用"},
			{"NursingAffirmDevice", "2", "1", "2", "已取器材"},
			{"NursingGoPlace", "2", "2", "3", "已上门"},
			{"NursingStartCure", "2", "3", "4", "护理完成"},
			{"NursingAffirmCharge", "2", "5", "6", "已收费"},
			{"NursingPayFee", "2", "6", "7", "已上缴费用"},
			{"PrescriptionAffirmMedicine", "3", "1", "2", "已取药"},
			{"PrescriptionGoPlace", "3", "2", "3", "已上门"},
			{"PrescriptionStartCure", "3", "3", "4", "治疗完成"},
			{"SendBackOrder", "3", "3", "9", "退回医生"},
			{"PrescriptionAffirmCharge", "3", "5", "6", "已收费"},
			{"PrescriptionPayFee", "3", "6", "7", "已上缴费用"}};

	private Ops() {
	}

	static void register(ApiServer sv) {
		// ---- account ----
		sv.op("Login", q -> {
			String phone = q.need("phone"), pass = q.need("pass");
			JsonObject u = null;
			for (JsonObject x : sv.rows("users")) if (s(x, "phone").equals(phone) && s(x, "pass").equals(pass)) u = x;
			if (u == null) throw new ApiServer.Fail("3", "手机号或密码错误！");
			u.addProperty("token", q.get("token"));
			u.addProperty("terminal", q.get("terminal"));
			JsonObject r = pick(u, "userid", "screenpass", "hospitalid", "name", "position", "phone", "pass");
			r.addProperty("hospitalname", hospitalName(sv, s(u, "hospitalid")));
			return ok(r);
		});
		sv.op("GetUserInfo", q -> {
			JsonObject u = sv.user(q), r = pick(u, "screenpass", "pass", "logo", "name", "position", "phone", "speciality");
			r.addProperty("hospital", hospitalName(sv, s(u, "hospitalid")));
			return ok(r);
		});
		sv.op("Reg", q -> {
			String[] keys = {"name", "cardid", "phone", "hospitalid", "pass", "screenpass"};
			for (String k : keys) q.need(k);
			if (sv.find("users", "phone", q.get("phone")) != null) throw new ApiServer.Fail("3", "该手机号已注册！");
			if (sv.find("hospitals", "hospitalid", q.get("hospitalid")) == null) throw new ApiServer.Fail("3", "所选医院不存在！");
			JsonObject u = new JsonObject();
			u.addProperty("userid", String.valueOf(sv.newId("users", "userid")));
			for (String k : keys) u.addProperty(k, q.get(k));
			for (String k : new String[]{"position", "speciality", "logo"}) u.addProperty(k, "");
			u.addProperty("token", q.get("token"));
			u.addProperty("terminal", q.get("terminal"));
			u.addProperty("amount", "0.00");
			u.add("withdrawinfo", pick(null, "bankid", "bankname", "bankcard", "linkman", "alipay"));
			u.getAsJsonObject("withdrawinfo").addProperty("bankid", "0");
			sv.state().getAsJsonArray("users").add(u);
			return ok("注册成功！");
		});
		sv.op("SendVertifyCodeByGetPass", q -> {
			JsonObject u = sv.find("users", "phone", q.need("loginname"));
			if (u == null) throw new ApiServer.Fail("3", "该手机号未注册！");
			String code = sv.code();
			u.addProperty("code", code);
			u.addProperty("sms", "您的验证码是" + code + "，用于找回密码，请勿告诉他人。");
			u.addProperty("smstime", now());
			JsonObject r = pick(u, "userid");
			r.addProperty("code", code);
			return ok(r);
		});
		sv.op("UpdatePass", q -> {
			JsonObject u = sv.user(q);
			u.addProperty("pass", q.need("pass"));
			return ok("密码修改成功！");
		});
		sv.op("EditUserInfo", q -> {
			JsonObject u = sv.user(q);
			for (String k : new String[]{"name", "position", "hospitalid", "phone", "speciality"}) {
				String v = q.get(k);
				if (v.isEmpty() || v.equals("-1") || v.equals(s(u, k))) continue;
				if (k.equals("hospitalid") && sv.find("hospitals", "hospitalid", v) == null) throw new ApiServer.Fail("3", "所选医院不存在！");
				if (k.equals("phone") && sv.find("users", "phone", v) != null) throw new ApiServer.Fail("3", "该手机号已被使用！");
				u.addProperty(k, v);
			}
			return ok("修改成功！");
		});
		sv.op("GetHospital", q -> {
			String p = q.need("provinceid"), c = q.need("cityid"), r = q.need("regionid");
			JsonArray a = new JsonArray();
			for (JsonObject h : sv.rows("hospitals"))
				if (s(h, "provinceid").equals(p) && s(h, "cityid").equals(c) && s(h, "regionid").equals(r))
					a.add(pick(h, "hospitalid", "hospitalname"));
			return ok(a);
		});
		sv.op("UpdateScreenPass", q -> {
			JsonObject u = sv.user(q);
			String p = q.need("screenpass");
			u.addProperty("screenpass", p.equals("0") ? "" : p);
			return ok(p.equals("0") ? "锁屏密码已清除！" : "锁屏密码设置成功！");
		});
		sv.op("UploadNurseLogo", q -> {
			JsonObject u = sv.user(q);
			u.addProperty("logo", sv.store(q));
			return ok(s(u, "logo"));
		});
		sv.op("UploadCheckLogo", q -> {
			sv.user(q);
			return ok(sv.store(q));
		});
		sv.op("FeedBack", q -> {
			JsonObject f = pick(sv.user(q), "userid");
			f.addProperty("role", q.get("role"));
			f.addProperty("content", q.need("content"));
			f.addProperty("createtime", now());
			sv.state().getAsJsonArray("feedback").add(f);
			return ok("意见反馈提交成功！");
		});
		sv.op("GetNotice", q -> {
			List<JsonObject> l = new ArrayList<>();
			if (!q.need("userid").equals("-1")) { // logged out: no notices
				String id = s(sv.user(q), "userid");
				for (JsonObject n : sv.newest("notices", null, null)) {
					if (!s(n, "userid").isEmpty() && !s(n, "userid").equals(id)) continue;
					JsonObject m = pick(n, "noticeid", "title", "content", "createtime");
					m.addProperty("careatetime", s(n, "createtime"));
					l.add(m);
				}
			}
			JsonObject r = ok(ApiServer.page(l, q));
			r.addProperty("totalcount", String.valueOf(l.size()));
			return r;
		});

		// ---- wallet ----
		sv.op("GetNurseWallet", q -> ok(pick(sv.user(q), "name", "amount")));
		sv.op("GetBank", q -> {
			JsonArray a = new JsonArray();
			for (JsonObject b : sv.rows("banks")) a.add(pick(b, "bankid", "bankname"));
			return ok(a);
		});
		sv.op("GetWithdrawalsInfo", q -> ok(pick(sv.user(q).getAsJsonObject("withdrawinfo"), "bankcard", "bankname", "linkman", "alipay", "bankid")));
		sv.op("NurseWithdrawals", q -> {
			JsonObject u = sv.user(q), info = u.getAsJsonObject("withdrawinfo");
			String type = q.need("type"), linkman = q.need("linkman"), amount = q.need("amount");
			JsonObject w = new JsonObject();
			w.addProperty("id", String.valueOf(sv.newId("withdrawals", "id")));
			w.addProperty("userid", s(u, "userid"));
			w.addProperty("type", type);
			double a;
			try {
				a = Double.parseDouble(amount);
			} catch (NumberFormatException e) {
				throw new ApiServer.Fail("3", "请输入正确的提现金额！");
			}
			double today = 0;
			for (JsonObject x : sv.newest("withdrawals", "userid", s(u, "userid")))
				if (s(x, "createtime").startsWith(now().substring(0, 10))) today += d(s(x, "amount"));
			if (a < d(s(sv.conf(), "withdrawmin"))) throw new ApiServer.Fail("3", "每次提现最低" + s(sv.conf(), "withdrawmin") + "元！");
			if (today + a > d(s(sv.conf(), "withdrawdaymax"))) throw new ApiServer.Fail("3", "每天累计最多提现" + s(sv.conf(), "withdrawdaymax") + "元！");
			if (a > d(s(u, "amount"))) throw new ApiServer.Fail("3", "提现金额超出钱包余额！");
			if (type.equals("1")) {
				JsonObject bank = sv.find("banks", "bankid", q.need("bankid"));
				if (bank == null) throw new ApiServer.Fail("3", "请选择所属银行！");
				info.addProperty("bankid", s(bank, "bankid"));
				info.addProperty("bankname", s(bank, "bankname"));
				info.addProperty("bankcard", q.need("bankcard"));
				w.add("bankname", bank.get("bankname"));
				w.addProperty("bankcard", q.get("bankcard"));
			} else if (type.equals("2")) {
				info.addProperty("alipay", q.need("alipay"));
				w.addProperty("alipay", q.get("alipay"));
			} else throw new ApiServer.Fail("3", "提现方式不正确！");
			info.addProperty("linkman", linkman);
			u.addProperty("amount", money(d(s(u, "amount")) - a));
			w.addProperty("amount", money(a));
			w.addProperty("linkman", linkman);
			w.addProperty("createtime", now());
			w.addProperty("state", "审核中");
			sv.state().getAsJsonArray("withdrawals").add(w);
			return ok("提现申请已提交，请等待审核！");
		});
		sv.op("GetWithdrawalsRecord", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject w : sv.newest("withdrawals", "userid", s(sv.user(q), "userid"))) {
				JsonObject r = pick(w, "amount", "createtime");
				r.addProperty("type", s(w, "type").equals("1") ? "银行卡提现" : "支付宝提现");
				l.add(r);
			}
			return ok(ApiServer.page(l, q));
		});
		sv.op("GetBackRecord", q -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject b : sv.newest("backrecords", "userid", s(sv.user(q), "userid")))
				l.add(pick(b, "amount", "createtime", "orderno", "type"));
			return ok(ApiServer.page(l, q));
		});

		// ---- web interface ----
		sv.webOp("ServicePhone", q -> {
			if (q.get("type").equals("2")) return ok(s(sv.conf(), "servicephone"));
			if (!q.get("type").equals("1") || q.get("appversion").isEmpty()) throw new ApiServer.Fail("3", "参数错误！");
			return newer(s(sv.conf(), "appversion"), q.get("appversion"))
					? ApiServer.answer("1", s(sv.conf(), "appurl"))
					: ok("当前已是最新版本！");
		});
		sv.webOp("GetPayLogo", q -> {
			JsonObject r = new JsonObject();
			r.addProperty("logo", sv.fileUrl(s(sv.conf(), "paylogo")));
			return ok(r);
		});

		// ---- pool, grab, work list ----
		sv.op("GetOrder", q -> {
			sv.user(q);
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : sv.rows("orders")) {
				if (!s(o, "orderstatus").equals("0")) continue;
				JsonObject r = pick(o, "orderid", "ordertype", "agreetime");
				r.addProperty("ordertypename", sv.typeName(o));
				r.addProperty("address", s(o, "agreeaddress"));
				r.addProperty("longitude", s(o, "agreelongitude"));
				r.addProperty("latitude", s(o, "agreelatitude"));
				l.add(r);
			}
			return ok(ApiServer.page(l, q));
		});
		sv.op("GetOrderDetail", q -> {
			sv.user(q);
			JsonObject o = sv.order(q);
			typeParam(q, o);
			JsonObject r = pick(o, "patientname", "sex", "age", "homeaddress", "agreeaddress", "curememo", "agreetime", "workcontent");
			r.addProperty("longitude", s(o, "agreelongitude"));
			r.addProperty("latitude", s(o, "agreelatitude"));
			return ok(r);
		});
		sv.op("GarbOrder", q -> {
			JsonObject u = sv.user(q), o = sv.order(q);
			typeParam(q, o);
			if (!s(o, "orderstatus").equals("0") || !s(o, "nurseid").isEmpty()) throw new ApiServer.Fail("3", "该单已被抢！");
			o.addProperty("nurseid", s(u, "userid"));
			move(o, "1", "接单", "");
			return ok("抢单成功！");
		});
		sv.op("GetPrescriptionOrderInfo", q -> ok(items(sv, q, i -> {
			JsonObject r = pick(i, "number", "memo");
			r.addProperty("medicinename", (s(i, "name") + " " + s(i, "model")).trim());
			r.addProperty("times", s(i, "usetimes"));
			r.addProperty("dosage", s(i, "usenumber"));
			r.addProperty("usage", s(i, "usetype"));
			return r;
		})));
		sv.op("GetNurseProjectOrderInfo", q -> ok(items(sv, q, i -> {
			JsonObject r = pick(i, "times", "memo");
			r.addProperty("nurseprojectname", s(i, "name"));
			return r;
		})));
		sv.op("GetCheckAssayProjectOrderInfo", q -> ok(items(sv, q, i -> {
			JsonObject r = new JsonObject();
			r.addProperty("checkprojectname", s(i, "name"));
			return r;
		})));
		sv.op("GetWorkOrder", q -> {
			String id = s(sv.user(q), "userid"), fin = q.need("finishstatus");
			List<JsonObject> mine = new ArrayList<>();
			for (JsonObject o : sv.rows("orders")) {
				int stt = (int) d(s(o, "orderstatus"));
				boolean going = stt >= 1 && stt <= (s(o, "ordertype").equals("1") ? 7 : 6);
				if (s(o, "nurseid").equals(id) && going == fin.equals("1")) mine.add(o);
			}
			mine.sort(Comparator.comparing((JsonObject o) -> lastEvent(o) + "#" + String.format("%09d", (int) d(s(o, "orderid")))).reversed());
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : mine) {
				JsonObject r = pick(o, "orderid", "orderno", "ordertype", "orderstatus", "patientname", "agreetime");
				r.addProperty("ordertypename", sv.typeName(o));
				r.addProperty("orderstatusname", sv.statusName(o));
				r.addProperty("address", s(o, "agreeaddress"));
				l.add(r);
			}
			return ok(ApiServer.page(l, q));
		});

		// ---- order details and costs ----
		for (String[] d : new String[][]{{"GetWorkCheckOrderDetail", "-1"}, {"GetWorkCheckAssayOrderDetail", "1"},
				{"GetWorkAssayOrderDetail", "1"}, {"GetWorkNursingOrderDetail", "2"}, {"GetWorkPrescriptionOrderDetail", "3"}})
			sv.op(d[0], q -> ok(detail(sv.mine(q, d[1]))));
		for (String[] c : new String[][]{{"CheckGetCost", "-1"}, {"CheckAssayGetCost", "1"}, {"NursingGetCost", "2"}, {"PrescriptionGetCost", "3"}})
			sv.op(c[0], q -> ok(cost(sv.mine(q, c[1]))));

		// ---- order steps ----
		for (String[] t : STEPS)
			sv.op(t[0], q -> {
				JsonObject o = sv.at(q, t[1], t[2]);
				if (t[0].endsWith("AffirmCharge")) o.addProperty("charged", s(cost(o), "totalfee"));
				if (t[0].endsWith("PayFee")) o.addProperty("handedover", s(cost(o), "totalfee"));
				move(o, t[3], t[4], "");
				return ok(t[4] + "，提交成功！");
			});
		sv.op("RefuseOrder", q -> {
			JsonObject o = sv.at(q, q.need("ordertype"), "1");
			long left = ApiServer.date(s(o, "agreetime")).getTime() - System.currentTimeMillis();
			if (left < d(s(sv.conf(), "refusehours")) * 3600_000L) throw new ApiServer.Fail("3", "倒计时已在" + s(sv.conf(), "refusehours") + "小时之内，无法退回。");
			o.addProperty("nurseid", "");
			move(o, "0", "退回管控中心", "");
			return ok("成功退回到管控中心！");
		});
		sv.op("CheckGoPlace", q -> {
			JsonObject o = sv.at(q, "-1", "1");
			String to = d(s(cost(o), "totalfee")) > 0 ? "2" : "3"; // on-site charge needed or not
			move(o, to, "已碰面", "");
			return ok(to);
		});
		for (String[] t : new String[][]{{"CheckResultTime", "-1"}, {"CheckAssayResultTime", "1"}})
			sv.op(t[0], q -> {
				String time = q.need("resulttime");
				JsonObject o = sv.at(q, t[1], t[1].equals("1") ? "5" : "4");
				o.addProperty("resulttime", time);
				move(o, t[1].equals("1") ? "6" : "5", "约定出结果时间", time);
				return ok("出结果时间提交成功！");
			});
		sv.op("CheckAffirmUpload", q -> {
			JsonObject o = sv.at(q, "-1", "5");
			logos(o, q);
			String to = d(s(o, "charged")) > 0 ? "6" : "8"; // fee collected on site: hand it in next
			move(o, to, "上传检查单", "");
			return ok(to);
		});
		sv.op("CheckAssayAffirmUpload", q -> {
			JsonObject o = sv.mine(q, "1");
			int stt = (int) d(s(o, "orderstatus"));
			if (stt < 6) throw new ApiServer.Fail("3", "订单状态不符（当前：" + sv.statusName(o) + "），无法上传化验单！");
			logos(o, q);
			o.addProperty("logomemo", q.get("logomemo"));
			if (stt == 6) move(o, "7", "上传化验单", "");
			return ok(s(o, "orderstatus"));
		});
		for (String[] t : new String[][]{{"NursingAgreePlace", "2"}, {"PrescriptionAgreePlace", "3"}})
			sv.op(t[0], q -> {
				String lng = q.need("longitude"), lat = q.need("latitude");
				if (!q.need("ordertype").equals(t[1])) throw new ApiServer.Fail("3", "订单类型不符！");
				JsonObject o = sv.at(q, t[1], "4");
				o.addProperty("agreelongitude", lng);
				o.addProperty("agreelatitude", lat);
				move(o, "5", "已约定地点", "");
				return ok("约定地点提交成功！");
			});
		sv.op("AssayAffirmSample", q -> { // the sample confirmed: an event on the nurse's assay order, its status stays
			JsonObject o = sv.mine(q, "1");
			move(o, s(o, "orderstatus"), "取样完成已确认", "");
			return ok("取样完成已确认！");
		});
		sv.op("GetLatLong", q -> {
			String lng = q.need("longitude"), lat = q.need("latitude");
			JsonObject o = sv.mine(q, null);
			typeParam(q, o);
			o.addProperty("nurselongitude", lng);
			o.addProperty("nurselatitude", lat);
			o.addProperty("nursetime", now());
			return ok("位置上传成功！");
		});
	}

	// ---- helpers ----

	private static String hospitalName(ApiServer sv, String id) {
		return s(sv.find("hospitals", "hospitalid", id), "hospitalname");
	}

	private static void typeParam(ApiServer.Req q, JsonObject o) {
		if (!q.get("ordertype").isEmpty() && !q.get("ordertype").equals(s(o, "ordertype")))
			throw new ApiServer.Fail("3", "订单类型不符！");
	}

	private static String lastEvent(JsonObject o) {
		JsonArray l = o.getAsJsonArray("detaillist");
		return l.size() == 0 ? "" : s(l.get(0).getAsJsonObject(), "createtime");
	}

	private static JsonArray items(ApiServer sv, ApiServer.Req q, Function<JsonObject, JsonObject> f) {
		sv.user(q);
		JsonArray a = new JsonArray();
		for (JsonElement i : sv.order(q).getAsJsonArray("items")) a.add(f.apply(i.getAsJsonObject()));
		return a;
	}

	/** Adds the comma-joined uploaded image URLs (logoarr) and the delivery target to the order. */
	private static void logos(JsonObject o, ApiServer.Req q) {
		for (String url : q.get("logoarr").split(","))
			if (!url.isEmpty()) {
				JsonObject l = new JsonObject();
				l.addProperty("logo", url);
				o.getAsJsonArray("logoarry").add(l);
			}
		o.addProperty("orderposition", q.get("orderposition"));
	}

	/** The order as the GetWork*OrderDetail ops answer it (ORDER-FULL plus its type's list). */
	private static JsonObject detail(JsonObject o) {
		JsonObject r = pick(o, ApiServer.FULL);
		r.add("detaillist", o.get("detaillist").deepCopy());
		r.add("logoarry", o.get("logoarry").deepCopy());
		r.addProperty("logomemo", s(o, "logomemo"));
		JsonArray a = new JsonArray();
		String type = s(o, "ordertype");
		if (type.equals("-1")) return r; // check orders: no item list
		for (JsonElement e : o.getAsJsonArray("items")) {
			JsonObject i = e.getAsJsonObject();
			a.add(type.equals("3") ? pick(i, "name", "model", "number", "usenumber", "usedays", "usetype", "usetimes",
					"groupmedicinename", "groupmedicinemodel", "memo") : type.equals("2") ? pick(i, "name", "number") : pick(i, "name"));
		}
		if (type.equals("3")) {
			r.add("prescriptionlist", a);
			r.add("medicinelist", new JsonArray());
		} else r.add(type.equals("2") ? "nursinglist" : "checkassayprojectlist", a);
		return r;
	}

	/** Fee lines of src into out (price × number, drugs with their group medicine); returns their sum. */
	private static double lines(JsonArray src, JsonArray out, boolean drug) {
		double sum = 0;
		for (JsonElement e : src) {
			JsonObject i = e.getAsJsonObject(), r = pick(i, "name", "price");
			String n = s(i, "number").isEmpty() ? "1" : s(i, "number");
			double t = d(s(i, "price")) * d(n), g = d(s(i, "groupmedicineprice")) * d(s(i, "groupmedicinenumber"));
			r.addProperty("number", n);
			if (drug) {
				r.addProperty("model", s(i, "model"));
				r.addProperty("medicineprice", s(i, "price"));
				r.addProperty("medicinetotalprice", money(t));
				r.addProperty("groupmedicinename", s(i, "groupmedicinename"));
				r.addProperty("groupmedicinenumber", s(i, "groupmedicinenumber"));
				r.addProperty("groupmedicineprice", s(i, "groupmedicineprice"));
				r.addProperty("groupmedicinetotalprice", money(g));
				t += g;
			} else r.addProperty("totalprice", money(t));
			sum += t;
			out.add(r);
		}
		return sum;
	}

	/** The *GetCost answer, computed from the order's items, nurse fees, service fee and cure fee. */
	private static JsonObject cost(JsonObject o) {
		String type = s(o, "ordertype");
		JsonObject c = pick(o, "orderid", "orderno"), sf = o.getAsJsonObject("servicefee");
		JsonArray a = new JsonArray();
		double items = lines(o.getAsJsonArray("items"), a, type.equals("3"));
		double serv = d(s(sf, "distancefee")) + d(s(sf, "servicetimefee")), total = items + serv + d(s(o, "curefee"));
		c.add("servicefee", pick(sf, "distancefee", "distance", "servicetimefee", "servicetime"));
		c.addProperty("servicefeenumber", "1");
		c.addProperty("totalservicefee", money(serv));
		c.addProperty("curefee", money(d(s(o, "curefee"))));
		if (type.equals("3")) {
			JsonArray n = new JsonArray();
			double nurse = lines(o.getAsJsonArray("nursefees"), n, false);
			total += nurse;
			c.add("nursefeelist", n);
			c.addProperty("totalnursefee", money(nurse));
			c.add("medicinefeelist", a);
			c.addProperty("totalmedicinefee", money(items));
		} else {
			String[] k = type.equals("-1") ? new String[]{"checkprojectlist", "totalcheckprojectfee"}
					: type.equals("1") ? new String[]{"checkassayprojectlist", "totalassayprojectfee"}
					: new String[]{"nursingfeelist", "totalnursingfee"};
			c.add(k[0], a);
			c.addProperty(k[1], money(items));
		}
		c.addProperty("totalfee", money(total));
		return c;
	}

	/** Whether dotted version a is newer than b. */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			double p = i < x.length ? d(x[i]) : 0, r = i < y.length ? d(y[i]) : 0;
			if (p != r) return p > r;
		}
		return false;
	}
}
