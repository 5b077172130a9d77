// Functions called by the pages WebViewHelper builds; "rdc" is the app's JavaScript bridge.
function rdcCall(name, arg) {
    if (window.rdc && window.rdc[name]) {
        if (arg === undefined) window.rdc[name](); else window.rdc[name](arg);
    }
}
// A tapped Russian word: <a onclick="p('слово')">.
function p(word) { rdcCall('search', word); }
function wrong() { rdcCall('wrong'); }
function sync() { rdcCall('sync'); }
function tj() { rdcCall('tj'); }
function zxcx() { rdcCall('zxcx'); }
function had() { rdcCall('had'); }
