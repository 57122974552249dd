/* The RUM snippet, served by the agent at /RUMScript.js. A monitored page loads it with its monitor key:
   <script src="http://<agent>:7070/RUMScript.js" data-appkey="<monitor key>"></script>
   It sends the page's timings to rum/data and its script errors to rum/trace. */
(function () {
	var script = document.currentScript;
	var agent = script.src.substring(0, script.src.lastIndexOf("/") + 1);
	var appKey = script.getAttribute("data-appkey");
	var sessionTimeout = $SESSIONTIMEOUT;

	function session() {
		var now = Date.now(), s = JSON.parse(localStorage.getItem("rumSession") || "null");
		if (!s || now - s.last > sessionTimeout) {
			s = {id: now.toString(36) + Math.random().toString(36).slice(2), start: now};
		}
		s.last = now;
		localStorage.setItem("rumSession", JSON.stringify(s));
		return s;
	}

	function send(url, body) {
		var data = JSON.stringify(body);
		if (!(navigator.sendBeacon && navigator.sendBeacon(agent + url, data))) {
			var xhr = new XMLHttpRequest();
			xhr.open("POST", agent + url);
			xhr.send(data);
		}
	}

	window.addEventListener("load", function () {
		setTimeout(function () {
			var t = performance.timing, s = session();
			send("rum/data", {
				configInfo: {appKey: appKey},
				sessionInfo: {sessionId: s.id, sessionStart: s.start, userAgent: navigator.userAgent, screen: screen.width + "x" + screen.height},
				pageInfo: {url: location.href, title: document.title, referrer: document.referrer,
					dns: t.domainLookupEnd - t.domainLookupStart, connect: t.connectEnd - t.connectStart,
					firstByte: t.responseStart - t.requestStart, domReady: t.domContentLoadedEventEnd - t.navigationStart,
					load: t.loadEventEnd - t.navigationStart}
			});
		}, 0);
	});

	window.addEventListener("error", function (e) {
		send("rum/trace", {
			configInfo: {appKey: appKey},
			sessionInfo: {sessionId: session().id},
			traceInfo: {message: e.message, source: e.filename, line: e.lineno, column: e.colno, url: location.href}
		});
	});
})();
