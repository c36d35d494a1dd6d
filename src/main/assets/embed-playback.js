// Playback hooks for embedded web players. The app sends "play", "pause" or "toggle" from the TV
// remote through dalvorioPlayback, and polls dalvorioPlaybackStatus to tell a stalled page from a
// playing one: "paused" while paused, the current time while playing, null with no video.
(function () {
  function video() {
    return document.querySelector('video');
  }
  window.dalvorioPlayback = function (command) {
    var v = video();
    if (!v) return;
    if (command === 'play' || (command === 'toggle' && v.paused)) v.play();
    else v.pause();
  };
  window.dalvorioPlaybackStatus = function () {
    var v = video();
    if (!v) return null;
    return v.paused ? 'paused' : 'playing ' + v.currentTime.toFixed(1);
  };
})();
