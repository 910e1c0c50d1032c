// Plain onboarding pages. Links go to the app as http://app-links.example/<action> (OnboardingWebClient).
var params = new URLSearchParams(location.search);
var page = document.body.getAttribute('data-page') || params.get('pageType') || 'onboarding';

function link(action) { location.href = 'http://app-links.example/' + action; }
function goals() {
  return Array.prototype.filter.call(document.querySelectorAll('input[name=goal]'), function (g) { return g.checked; })
    .map(function (g) { return g.value; }).join(',');
}
function show(id) {
  Array.prototype.forEach.call(document.querySelectorAll('.slide'), function (s) { s.style.display = s.id == id ? 'block' : 'none'; });
  if (id == 'slide6') link('onboardingShown');
}
function saveGoals(next) { link('savePrefs/' + encodeURIComponent(goals())); setTimeout(next, 100); }
// called by the app
function handleSkip(from) { link('skipOnboarding'); }
function setIAPValues(key, value, number) { var e = document.getElementById(key); if (e) e.textContent = value; }
function askQuestion(q) { var e = document.getElementById('question'); if (e) e.textContent = q; }

var goalInputs = ['Learn new crafts', 'Relax', 'Make gifts'].map(function (g) {
  return '<label><input type="checkbox" name="goal" value="' + g + '"> ' + g + '</label><br>';
}).join('');
var premium = '<h2>Go premium</h2>' +
  '<p>Lifetime <span id="lifetime"></span> <button id="buyLifetime" onclick="link(\'purchase/lifetime\')">Buy</button></p>' +
  '<p>Monthly <span id="monthly"></span> <span id="monthly_period"></span> <button id="buyMonthly" onclick="link(\'purchase/monthly\')">Subscribe</button></p>' +
  '<p>6 months <span id="6month"></span> <span id="6month_period"></span> <span id="6month_trial"></span> <button id="buy6month" onclick="link(\'purchase/6month\')">Subscribe</button></p>' +
  '<p><a id="privacy" href="http://app-links.example/privacy">Privacy policy</a> <a id="terms" href="http://app-links.example/terms">Terms of use</a></p>';
var html = {
  onboarding: '<div class="slide" id="slide1"><h2>Welcome</h2><button id="next1" onclick="show(\'slide3\')">Next</button> <button id="skip" onclick="link(\'skipOnboarding\')">Skip</button></div>' +
    '<div class="slide" id="slide3"><h2>Select your goals</h2>' + goalInputs + '<button id="next3" onclick="saveGoals(function () { show(\'slide6\'); })">Next</button></div>' +
    '<div class="slide" id="slide6">' + premium + '<button id="finish" onclick="link(\'finishOnboarding\')">Continue for free</button></div>',
  premium: '<div class="slide" id="slide6">' + premium + '<button id="close" onclick="link(\'goback\')">Close</button></div>',
  change: '<div class="slide" id="change"><h2>Change your preferences</h2>' + goalInputs + '<button id="save" onclick="saveGoals(function () { link(\'goback\'); })">Save</button></div>',
  plan: '<div class="slide" id="plan"><h2>My plan</h2><p id="prefs">' + (params.get('prefs') || '') + '</p><button id="changePrefs" onclick="link(\'changePrefs\')">Change preferences</button></div>',
  recipe: '<div class="slide" id="recipe"><h2>Recipe</h2><p id="code">' + (params.get('code') || '') + '</p><button id="close" onclick="link(\'goback\')">Close</button></div>'
};
document.body.innerHTML += html[page] || html.onboarding;
show(location.hash.slice(1) || document.querySelector('.slide').id);
